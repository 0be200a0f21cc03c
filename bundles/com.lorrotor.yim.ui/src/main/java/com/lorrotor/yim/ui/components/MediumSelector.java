/*
 * Panel for choosing the install medium: a checkbox that selects the included distribution, or a
 * text field with a Browse button for a directory on the file system. Both controls write into the
 * shared MediumSelectorInfo, and every change runs validate, which passes Validator's message, or
 * null when valid, to the IErrorHandler. The constructor must build the controls before
 * initSelection, because applySelection needs the file-system composite and validate needs the
 * handler.
 */
package com.lorrotor.yim.ui.components;

import com.lorrotor.yim.core.operation.Validator;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MediumSelector extends Composite {

  /**
   * Shared with the caller, who reads the chosen medium and checkbox state from it after the user
   * edits.
   */
  final MediumSelectorInfo info;
  private final IErrorHandler errorHandler;

  Text txtMedium;
  Button cbUseIncluded;
  private Composite cmpMediumFromFS;

  public MediumSelector(Composite parent, MediumSelectorInfo info, IErrorHandler handler) {
    super(parent, SWT.NONE);
    this.info = info;
    errorHandler = handler;
    createControls();
    cbUseIncluded.setFocus();
    initSelection();
  }

  private void createControls() {
    setLayout(new GridLayout());
    setBackground(YIMUI.getBgColor());
    Group grpMedium = createGrpMedium();
    createDescriptionSection(grpMedium);
    createCbUseIncluded(grpMedium);
    createCmpMediumFromFS(grpMedium);
    // The text and button share the first row of the two-column composite; the description label
    // spans both columns on the next row.
    txtMedium = createText(cmpMediumFromFS);
    createButton(cmpMediumFromFS);
    createLabel(cmpMediumFromFS);
  }

  private void createCbUseIncluded(Group grpMedium) {
    cbUseIncluded = new Button(grpMedium, SWT.CHECK);
    cbUseIncluded.setBackground(YIMUI.getInfoBgColor());
    cbUseIncluded.setText(UITexts.mediumSelector_cbIncluded);
  }

  private Group createGrpMedium() {
    Group grpMedium = new Group(this, SWT.FLAT);
    grpMedium.setText(UITexts.mediumSelector_grpMedium);
    grpMedium.setLayout(new GridLayout(1, false));
    grpMedium.setBackground(YIMUI.getBgColor());
    grpMedium.setLayoutData(new GridData(GridData.FILL_BOTH));
    return grpMedium;
  }

  private void createDescriptionSection(Group group) {
    Composite composite = new Composite(group, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    composite.setLayout(gridLayout);
    composite.setBackground(YIMUI.getInfoBgColor());

    Label lblDesc = new Label(composite, SWT.NONE);
    lblDesc.setBackground(YIMUI.getInfoBgColor());
    lblDesc.setText(UITexts.mediumSelector_descIncluded);
    // An empty label adds a blank row between the description and the checkbox.
    new Label(group, SWT.NONE);
  }

  private void createLabel(Composite composite) {
    Label lblDescription = new Label(composite, SWT.NONE);
    lblDescription.setBackground(YIMUI.getInfoBgColor());
    lblDescription.setText(UITexts.mediumSelector_desc);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    lblDescription.setLayoutData(gridData);
  }

  private void createButton(Composite composite) {
    Button btnMedium = new Button(composite, SWT.PUSH | SWT.FLAT);
    btnMedium.setText(UITexts.mediumSelector_btnBrowse);
    btnMedium.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(final SelectionEvent e) {
        handleBrowse(txtMedium);
      }
    });
  }

  private Text createText(Composite composite) {
    final Text txtMedium = new Text(composite, SWT.BORDER);
    txtMedium.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // The field's text is set before the modify listener is attached, so building it neither
    // writes back into info nor validates.
    txtMedium.setText(info.getMedium());
    txtMedium.addModifyListener(new ModifyListener() {
      public void modifyText(final ModifyEvent evt) {
        // Every keystroke and every browse result passes through here, keeping info's medium equal
        // to the field's text.
        info.setMedium(txtMedium.getText());
        validate();
      }
    });
    return txtMedium;
  }

  private void createCmpMediumFromFS(Composite parent) {
    cmpMediumFromFS = new Composite(parent, SWT.NONE);
    cmpMediumFromFS.setBackground(YIMUI.getBgColor());
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.marginHeight = 10;
    gridLayout.marginWidth = 10;
    cmpMediumFromFS.setLayout(gridLayout);
    cmpMediumFromFS.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  
  final void handleBrowse(Text text) {
    DirectoryDialog dialog = new DirectoryDialog(getShell());
    String directoryName = text.getText();
    // The dialog starts in the typed folder only if it is an existing directory; otherwise it
    // opens at its default location.
    if (directoryName != null && directoryName.length() > 0) {
      File dir = new File(directoryName);
      if (dir.exists() && dir.isDirectory()) {
        dialog.setFilterPath(directoryName);
      }
    }
    String result = dialog.open();
    // A cancelled dialog returns null and leaves the field unchanged; a chosen path fires the
    // modify listener, which updates info and validates.
    if (result != null) {
      text.setText(result);
    }
  }

  
  final void applySelection(boolean selected) {
    // Using the included distribution disables the composite and each child, so the path field and
    // Browse button cannot be edited.
    cmpMediumFromFS.setEnabled(!selected);
    Control[] children = cmpMediumFromFS.getChildren();
    for (int i = 0; i < children.length; i++) {
      children[i].setEnabled(!selected);
    }
    validate();
  }

  
  private void initSelection() {
    // The checkbox is set to info's state before the listener is attached, so the initial state is
    // applied once through applySelection rather than through the listener.
    boolean selected = info.isUseIncludedDist();
    cbUseIncluded.setSelection(selected);
    applySelection(selected);
    cbUseIncluded.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(final SelectionEvent event) {
        boolean selected = cbUseIncluded.getSelection();
        info.setUseIncludedDist(selected);
        applySelection(selected);
      }
    });
  }

  
  private void validate() {
    boolean useIncluded = info.isUseIncludedDist();
    // Validation considers the typed medium together with the checkbox, so the same path can pass
    // or fail depending on whether the included distribution is chosen.
    IStatus status = Validator.validateInstallMedium(info.getMedium(), useIncluded);
    if (status.isOK()) {
      // Null tells the handler there is no error.
      setErrorMessage(null);
    } else {
      setErrorMessage(status.getMessage());
    }
  }

  
  private void setErrorMessage(final String message) {
    errorHandler.handleError(message);
  }

}
