/*
 * Provides a titled group for entering a target directory: a text field with a browse button, a
 * link that fills in the platform install location, and a wrapped description. Every text change
 * first refreshes the link's enabled state and then forwards the event to the listener given by
 * the owner. Typing, browsing and clicking the link all change the text, so all three reach that
 * listener the same way.
 */
package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.util.KnowThyselfUtil;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * A field to specify the target site
 */

public class TargetSettingField extends Composite {

  private Group group;
  Text text;
  private Label label;
  private Link link;

  TargetSettingField(Composite parent, final ModifyListener textListener) {
    super(parent, SWT.NONE);
    setBackground(YIMUI.getBgColor());
    setLayout(new GridLayout(1, false));
    setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // The group is created in the given parent rather than in this composite. Its two-column grid
    // puts the text and the browse button on one row, while the link and the label each span both
    // columns. The text must exist before the link is made, because createLink ends by calling
    // updateLink, which reads the text.
    createGroup(parent);
    createTextField(textListener);
    createBrowseButton();
    createLink();
    createDescriptionLabel();
  }

  public void setTitle(final String title) {
    this.group.setText(title);
  }

  public void setDescription(final String description) {
    this.label.setText(description);
  }

  public void setPath(final String path) {
    this.text.setText(path);
  }

  private void createDescriptionLabel() {
    this.label = new Label(this.group, SWT.WRAP);
    this.label.setBackground(YIMUI.getInfoBgColor());
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    this.label.setLayoutData(gridData);
  }

  private void createBrowseButton() {
    Button browse = new Button(this.group, SWT.FLAT | SWT.PUSH);
    browse.setText(UITexts.targetSettingField_browse);
    browse.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(final SelectionEvent e) {
        handleBrowse();
      }
    });
  }

  private void createTextField(final ModifyListener listener) {
    this.text = new Text(this.group, SWT.BORDER);
    this.text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    this.text.addModifyListener(new ModifyListener() {
      public void modifyText(final ModifyEvent event) {
        updateLink();
        listener.modifyText(event);
      }
    });
  }

  /**
   * Disables the link when KnowThyselfUtil.isInstallLocation accepts the current text, so the link
   * can only be clicked when it would change the path.
   */
  private void updateLink() {
    this.link.setEnabled(!KnowThyselfUtil.isInstallLocation(this.text.getText()));
  }

  private void createGroup(final Composite parent) {
    this.group = new Group(parent, SWT.SHADOW_ETCHED_IN);
    this.group.setText(UITexts.targetSettingField_defaultTitle);
    this.group.setBackground(YIMUI.getBgColor());
    this.group.setLayout(new GridLayout(2, false));
    this.group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  private void createLink() {
    this.link = new Link(this.group, SWT.NONE);
    this.link.setBackground(YIMUI.getBgColor());
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    this.link.setLayoutData(gridData);
    this.link.setText(UITexts.targetSettingField_defaultLinkText);
    // The tooltip is computed once, here, and is empty if the platform reports no install
    // location.
    this.link.setToolTipText(this.getInstallLocation());
    this.link.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(final SelectionEvent event) {
        // Setting the text fires the modify listener, which disables this link and notifies the
        // owner.
        text.setText(getInstallLocation());
      }
    });
    updateLink();
  }

  /**
   * Returns an empty string when the platform has no install location or that location has no URL.
   * Otherwise the URL's path is turned into a path with the operating system's separators.
   */
  final String getInstallLocation() {
    String result = "";
    final Location location = Platform.getInstallLocation();
    if (location != null) {
      final URL locationUrl = location.getURL();
      if (locationUrl != null) {
        final Path path = new Path(locationUrl.getPath());
        result = path.toOSString();
      }
    }

    return result;
  }

  final void handleBrowse() {

    final DirectoryDialog dialog = new DirectoryDialog(getShell());

    String directoryName = this.text.getText();
    // The dialog starts at the current text only when that text names an existing directory.
    if ((directoryName != null) && (directoryName.length() > 0)) {
      final File dir = new File(directoryName);
      if (dir.exists() && dir.isDirectory()) {
        dialog.setFilterPath(directoryName);
      }
    }

    directoryName = dialog.open();
    // A null result means the dialog was cancelled, so the text is left unchanged.
    if (directoryName != null) {
      this.text.setText(directoryName);
    }
  }
}
