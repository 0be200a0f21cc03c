/*
 * Builds the license confirmation page: a table of features scheduled for install beside a
 * read-only text area for the selected license, with accept and decline radio buttons below. Each
 * time the page is shown, setVisible asks getFeatures for features scheduled in OperationManager,
 * adds one row per feature that has a license, and stores the license text as the row's data.
 * showLicenseText and the table's selection listener both copy that data into the text area. The
 * page stays incomplete until Accept is selected, and hiding the page disposes every row.
 */
package com.lorrotor.yim.ui.components;

import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.IURLEntry;

class ConfirmLicensePage extends WizardPage {

  /**
   * Left package-visible so the anonymous table listener can write the selected license into it.
   */
  Text text;
  private Table table;

  /**
   * Starts incomplete, so the wizard cannot finish until the accept radio button turns completion
   * on.
   */
  ConfirmLicensePage() throws ClassNotFoundException {
    super(ConfirmLicensePage.class.getName());
    setTitle(UITexts.confirmLicensePage_title);
    setPageComplete(false);
    setDescription(UITexts.confirmLicensePage_description);
  }
  
  public void createControl(final Composite parent) {
    Composite client = new Composite(parent, SWT.NONE);
    client.setLayoutData(new GridData(GridData.FILL_BOTH));
    GridLayout layout = new GridLayout();
    client.setLayout(layout);
    // Three equal columns: the table takes one and the text spans two, so the license text gets
    // two thirds of the width.
    layout.numColumns = 3;
    layout.makeColumnsEqualWidth = true;
    
    table = new Table(client, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

    table.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        if (e.item != null) {
          Object data = e.item.getData();
          // Row data holds the license annotation put there by setVisible; a row with no data
          // clears the text.
          text.setText(data == null ? "" : (String) data);
        }
      }
    });
    
    table.setLayoutData(new GridData(GridData.FILL_BOTH));
    
    text = new Text(client, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalSpan = 2;
    text.setLayoutData(gd);
    text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    
    Composite buttonContainer = new Composite(client, SWT.NONE);
    gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    // Spans all three columns so the radio buttons sit on their own row below the table and text.
    gd.horizontalSpan = 3;
    buttonContainer.setLayout(new GridLayout());
    buttonContainer.setLayoutData(gd);

    final Button acceptButton = new Button(buttonContainer, SWT.RADIO);
    acceptButton.setText(UITexts.confirmLicensePage_acceptText);
    acceptButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Completion always follows the accept button's state, so selecting Accept enables
        // finishing and selecting Decline disables it.
        setPageComplete(acceptButton.getSelection());
      }
    });
    
    Button declineButton = new Button(buttonContainer, SWT.RADIO);
    declineButton.setText(UITexts.confirmLicensePage_declineText);
    declineButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Reads the accept button rather than this one, so both listeners compute the same
        // completion state.
        setPageComplete(acceptButton.getSelection());
      }
    });
    
    setControl(client);
    Dialog.applyDialogFont(parent);
  }

  public void setVisible(boolean visible) {
    if (visible) {
      // Stays an empty array if the lookup fails, so the loop adds no rows and the text is
      // cleared.
      IFeature[] features = new IFeature[0];
      try {
        features = getFeatures();
      } catch (CoreException cex) {
        YIMUI.log("Problem retrieving feature.", cex);
      }
      for (int i = 0; i < features.length; i++) {
        IURLEntry licenceElement = features[i].getLicense();
        if (licenceElement != null) {
          String license = licenceElement.getAnnotation();
          TableItem item = new TableItem(table, SWT.NONE);
          // Row label is the feature label plus its version, for example "Core 1.2.0";
          // String.valueOf turns a null label into "null".
          StringBuffer sb = new StringBuffer(String.valueOf(features[i].getLabel()))
            .append(" ").append(features[i].getVersionedIdentifier().getVersion().toString());
          item.setText(sb.toString());
          item.setImage(UIImages.getImage("OBJ_FEATURE_REF"));
          item.setData(license);
          table.setSelection(0);
        }
      }
      // Selecting a row in code raises no selection event, so the first row's license must be
      // copied into the text here.
      showLicenseText();
    } else {
      TableItem[] items = table.getItems();
      // Disposing from the last index down keeps the lower indices valid while items are removed,
      // and emptying the table stops rows from doubling when the page is shown again.
      for (int i = items.length - 1; i >= 0; i--) {
        table.getItem(i).dispose();
      }
    }

    super.setVisible(visible);
  }

  private IFeature[] getFeatures() throws CoreException {
    Object[] objs = OperationManager.getInstance().getScheduledObjects();
    ArrayList resultList = new ArrayList();
    // Only feature references that ModelUtil.selectToInstall accepts are resolved; any other
    // scheduled object is skipped.
    for (int i = 0; i < objs.length; i++) {
      if (objs[i] instanceof IFeatureReference) {
        IFeatureReference ref = (IFeatureReference) objs[i];
        if (ModelUtil.selectToInstall(ref)) {
          // A CoreException from any single reference ends the whole lookup and propagates to
          // setVisible.
          IFeature feature = ref.getFeature(new NullProgressMonitor());
          resultList.add(feature);
        }
      }
    }
    IFeature[] result = new IFeature[resultList.size()];
    resultList.toArray(result);
    return result;
  }
  
  private void showLicenseText() {
    TableItem[] selectedItems = table.getSelection();
    if (selectedItems.length == 0) {
      text.setText(""); //$NON-NLS-1$
    } else {
      Object data = selectedItems[0].getData();
      text.setText(data == null ? "" : (String) data);
    }
  }

}
