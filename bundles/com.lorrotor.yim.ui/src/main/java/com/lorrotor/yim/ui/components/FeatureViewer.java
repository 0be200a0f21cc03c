/*
 * Read-only panel that shows a feature's name, provider, identifier, version and download size. A
 * four-column grid holds rows for name and provider, then the ID label followed by a nested
 * five-column composite with the ID field, the version label and field, and the size label and
 * field. The setInput overloads fill these fields from a feature reference, a versioned
 * identifier, a feature list entry or a group, and clear blanks them all. The constructor's order
 * of calls fixes where each control lands in the grids.
 */
package com.lorrotor.yim.ui.components;

import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.views.operations.DownloadSizeCalculator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.VersionedIdentifier;

public class FeatureViewer extends Composite {

  private Text txtName;
  private Text txtProvider;
  private Text txtID;
  private Text txtVersion;
  private Text txtSize;

  public FeatureViewer(Composite parent) {
    super(parent, SWT.NONE);
    // Four columns: a label in the first, and a field spanning the remaining three.
    setLayout(new GridLayout(4, false));
    setBackground(YIMUI.getBgColor());
    createNameBlock();
    createProviderBlock();
    createIdLabel();
    Composite comp = new Composite(this, SWT.NONE);
    GridLayout gridLayout = new GridLayout(5, false);
    gridLayout.marginWidth = 0;
    comp.setLayout(gridLayout);
    comp.setBackground(YIMUI.getBgColor());
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    // Fills the three columns after the ID label, so ID, version and size share one row.
    gridData.horizontalSpan = 3;
    comp.setLayoutData(gridData);
    createIdField(comp);
    createVersionBlock(comp);
    createSizeBlock(comp);
  }

  public void setInput(final IFeatureReference input) {
    // Fields are filled in order, so if a lookup throws, the fields after it keep their earlier
    // text.
    try {
      txtName.setText(input.getName());
      txtProvider.setText(readProvider(input));
      txtID.setText(input.getVersionedIdentifier().getIdentifier());
      String version = input.getVersionedIdentifier().getVersion().toString();
      txtVersion.setText(version);
      // Computing the download size may go to the feature's site, so it comes after the cheaper
      // fields.
      txtSize.setText(computeSize(input));
    } catch (CoreException ex) {
      YIMUI.log("Problem displaying feature information.", ex); //$NON-NLS-1$
    }
  }

  public void setInput(VersionedIdentifier input) {
    // Clearing first keeps the name, provider and size from an earlier input from staying on
    // screen.
    clear();
    txtID.setText(input.getIdentifier());
    txtVersion.setText(input.getVersion().toString());
  }

  public void setInput(IFeatureListEntry input) {
    clear();
    // When the entry adapts to a feature reference, all fields are filled from it first; the
    // entry's own ID and version then overwrite those two fields.
    Object adapter = input.getAdapter(IFeatureReference.class);
    if (adapter instanceof IFeatureReference) {
      setInput((IFeatureReference)adapter);
    }
    txtID.setText(input.getId());
    txtVersion.setText(input.getVersion());
  }

  /**
   * Does not call clear, but sets all five fields, so nothing from an earlier input remains.
   */
  public void setInput(IGroup input) {
    txtName.setText(input.getName());
    txtID.setText(input.getId());
    txtVersion.setText("");
    txtSize.setText("");
    txtProvider.setText(UITexts.featureViewer_groupProviderInfo);
  }
  
  public void clear() {
    txtName.setText("");
    txtID.setText("");
    txtVersion.setText("");
    txtSize.setText("");
    txtProvider.setText("");
  }

  private void createSizeBlock(Composite parent) {
    Label lblSize = new Label(parent, SWT.NONE);
    lblSize.setText(UITexts.featureViewer_size);
    lblSize.setBackground(YIMUI.getBgColor());
    txtSize = new Text(parent, SWT.SINGLE | SWT.RIGHT);
    GridData gridData = new GridData();
    gridData.verticalAlignment = SWT.TOP;
    // Sized for nine digit widths, enough for a formatted size string.
    gridData.widthHint = computeTextWidth(txtSize, 9);
    txtSize.setLayoutData(gridData);
    txtSize.setBackground(YIMUI.getInfoBgColor());
    txtSize.setEditable(false);
  }

  private void createIdLabel() {
    Label lblID = new Label(this, SWT.NONE);
    lblID.setText(UITexts.featureViewer_id);
    lblID.setBackground(YIMUI.getBgColor());
  }

  private void createIdField(Composite comp) {
    txtID = new Text(comp, SWT.SINGLE);
    txtID.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtID.setBackground(YIMUI.getInfoBgColor());
    txtID.setEditable(false);
  }

  private void createVersionBlock(Composite parent) {
    Label lblVersion = new Label(parent, SWT.NONE);
    lblVersion.setText(UITexts.featureViewer_version);
    lblVersion.setBackground(YIMUI.getBgColor());
    txtVersion = new Text(parent, SWT.SINGLE);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.verticalAlignment = SWT.TOP;
    // Version field starts at seven digit widths but may grow, since it also fills horizontally.
    gridData.widthHint = computeTextWidth(txtVersion, 7);
    txtVersion.setLayoutData(gridData);
    txtVersion.setBackground(YIMUI.getInfoBgColor());
    txtVersion.setEditable(false);
 }

  private void createNameBlock() {
    Label lblName = new Label(this, SWT.NONE);
    lblName.setText(UITexts.featureViewer_name);
    lblName.setBackground(YIMUI.getBgColor());
    txtName = new Text(this, SWT.SINGLE);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 3;
    txtName.setLayoutData(gridData);
    txtName.setBackground(YIMUI.getInfoBgColor());
    txtName.setEditable(false);
  }

  private void createProviderBlock() {
    Label lblProvider = new Label(this, SWT.NONE);
    lblProvider.setText(UITexts.featureViewer_provider);
    lblProvider.setBackground(YIMUI.getBgColor());
    txtProvider = new Text(this, SWT.SINGLE);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 3;
    txtProvider.setLayoutData(gridData);
    txtProvider.setBackground(YIMUI.getInfoBgColor());
    txtProvider.setEditable(false);
  }

  /**
   * Returns an empty string when the feature is null, has no provider, or cannot be loaded; load
   * failures are only logged.
   */
  private String readProvider(final IFeatureReference input) {
    String result = "";
    try {
      IProgressMonitor mon = new NullProgressMonitor();
      IFeature feature = input.getFeature(mon);
      if (feature != null) {
        String prov = feature.getProvider();
        result = (prov == null) ? "" : prov;
      }
    } catch (CoreException ex) {
      YIMUI.log("Problem accessing feature.", ex);
    }
    return result;
  }

  private String computeSize(final IFeatureReference input) {
    long size = DownloadSizeCalculator.getDownloadSize(input);
    return YIMUI.formatSize(size);
  }

  private int computeTextWidth(final Text textControl, final int numChars) {
    GC gc = new GC(textControl);
    // Uses the width of '0' as a digit width: with a 7-pixel '0' and numChars 9, the hint is 63
    // pixels.
    int result = gc.getCharWidth('0') * numChars;
    // A GC holds a native resource, so it is disposed as soon as the width is measured.
    gc.dispose();
    return result;
  }

}
