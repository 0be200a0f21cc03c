/*
 * Provides a resizable modal dialog that either creates a new project set or edits an existing
 * one. With no input, radio buttons choose between a URL and a name plus XML, and OK builds a new
 * ProjectSet that getResult returns. After setInput, the fields are filled from that set, the
 * radio buttons are disabled, and OK writes the trimmed text back into the same object, leaving
 * getResult null. Each text edit or radio change revalidates only the active mode (tracked in
 * byURL), shows any message in the status line, and enables OK only when validation returns null.
 */
package com.lorrotor.yim.provisioning.team.internal;

import com.lorrotor.yim.provisioning.ui.UIFactory;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class PSDialog extends Dialog {

  /**
   * Set being edited, or null when the dialog creates a new one; okPressed picks edit or create
   * from this.
   */
  private ProjectSet ps;
  /**
   * Filled only when OK is pressed with no input set; it stays null in edit mode and on Cancel.
   */
  private ProjectSet result;
  /**
   * Mirrors the URL radio button and selects which validator updateOKButton runs; it starts true
   * to match the initially selected URL radio.
   */
  private boolean byURL = true;

  private Text urlText;
  private Text nameText;
  private Text xmlText;
  private Button urlRadioBtn;
  private Button xmlRadioBtn;
  private Label statusLine;

  PSDialog(Shell shell) {
    super(shell);
    int shellStyle = getShellStyle();
    setShellStyle(shellStyle | SWT.RESIZE);
  }

  /**
   * Called before open, the widgets do not exist yet, so updateUI does nothing here and
   * createDialogArea fills the fields later.
   */
  void setInput(ProjectSet ps) {
    this.ps = ps;
    updateUI();
  }

  ProjectSet getResult() {
    return result;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite result = new Composite(parent, SWT.NONE);
    GridData gridData = new GridData(GridData.GRAB_HORIZONTAL
        | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
    // Preferred size of the area in pixels; the dialog can still be resized through the style
    // added in the constructor.
    gridData.widthHint = 280;
    gridData.heightHint = 300;
    result.setLayoutData(gridData);
    result.setLayout(new GridLayout(1, false));

    urlRadioBtn = new Button(result, SWT.RADIO);
    urlRadioBtn.setText("Enter Project Set URL");
    urlRadioBtn.setSelection(true);

    UIFactory.createLabel(result, "URL");
    urlText = UIFactory.createText(result);

    xmlRadioBtn = new Button(result, SWT.RADIO);
    xmlRadioBtn.setText("Enter Name and XML Content");

    UIFactory.createLabel(result, "Name");
    nameText = UIFactory.createText(result);
    nameText.setEnabled(false);

    UIFactory.createLabel(result, "XML");
    xmlText = UIFactory.createTextArea(result);
    xmlText.setEnabled(false);

    statusLine = UIFactory.createLabel(result, "");
    statusLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    statusLine.setForeground(UIFactory.getErrorTextColor(parent));

    SelectionAdapter radioListener = new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent event) {
        radioChanged();
      }
    };
    urlRadioBtn.addSelectionListener(radioListener);
    xmlRadioBtn.addSelectionListener(radioListener);

    // Runs before the modify listeners are attached, so its setText calls do not each trigger
    // validation; it validates once itself at the end.
    updateUI();

    ModifyListener textListener = new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent event) {
        updateOKButton();
      }
    };
    urlText.addModifyListener(textListener);
    nameText.addModifyListener(textListener);
    xmlText.addModifyListener(textListener);

    getShell().setText("Project Set");

    return result;
  }

  @Override
  protected void okPressed() {
    // In edit mode the existing object is changed in place, so the caller sees the new values
    // through its own reference.
    if (ps != null) {
      edit();
    } else {
      result = createNew();
    }
    super.okPressed();
  }

  /**
   * The button bar is built after the dialog area, so OK is validated here once it exists and is
   * enabled only when validation passes.
   */
  @Override
  protected Button createButton(Composite parent, int id, String label,
      boolean defaultButton) {
    Button result = super.createButton(parent, id, label, defaultButton);
    if (id == IDialogConstants.OK_ID) {
      // The OK button does not exist while createDialogArea runs, so getButton returns null there
      // and validation has to run again here.
      updateOKButton();
    }
    return result;
  }

  private ProjectSet createNew() {
    ProjectSet result;
    if (urlRadioBtn.getSelection()) {
      String url = urlText.getText().trim();
      result = new ProjectSet(url);
    } else {
      String name = nameText.getText().trim();
      String xml = xmlText.getText().trim();
      result = new ProjectSet(name, xml);
    }
    return result;
  }

  private void edit() {
    // Branches on the stored type rather than the radio buttons, because both radios are disabled
    // while editing.
    if (ps.getType() == ProjectSet.URL) {
      String url = urlText.getText().trim();
      ps.setURL(url);
    } else {
      String name = nameText.getText().trim();
      String xml = xmlText.getText().trim();
      ps.setName(name);
      ps.setXML(xml);
    }
  }

  private void updateUI() {
    if (urlText != null && !urlText.isDisposed()) {
      String url = "";
      String name = "";
      String xml = "";
      boolean isEditing = ps != null;
      if (isEditing) {
        boolean isURL = ps.getType() == ProjectSet.URL;
        if (isURL) {
          url = ps.getURL();
        } else {
          name = ps.getName();
          xml = ps.getXML();
        }
        // Programmatic setSelection fires no SWT selection event, so radioChanged is called
        // explicitly to sync byURL and the enabled fields.
        urlRadioBtn.setSelection(isURL);
        xmlRadioBtn.setSelection(!isURL);
        radioChanged();
      }
      urlRadioBtn.setEnabled(!isEditing);
      xmlRadioBtn.setEnabled(!isEditing);
      urlText.setText(url);
      nameText.setText(name);
      xmlText.setText(xml);
      updateOKButton();
    }
  }

  /**
   * Returns null when valid. Empty input yields an empty message, so it is invalid but not
   * reported. A URL such as "file:/a" parses but has no host, so it is rejected.
   */
  private String validateURL() {
    String result = null;
    String url = urlText.getText().trim();
    if (url.length() > 0) {
      try {
        URL urlObject = new URL(url);
        if (urlObject.getHost().length() == 0) {
          result = "Hostname is not declared.";
        }
      } catch (MalformedURLException e) {
        result = "Please enter a valid url.";
      }
    } else {
      result = "";
    }
    return result;
  }

  private String validateXML() {
    String result = null;
    if (nameText.getText().trim().length() == 0) {
      result = "The name may not be empty.";
    } else if (xmlText.getText().trim().length() == 0) {
      result = "Please enter a valid XML string.";
    }
    return result;
  }

  private void updateOKButton() {
    String errorMessage;
    if (byURL) {
      errorMessage = validateURL();
    } else {
      errorMessage = validateXML();
    }
    // An empty message from validateURL is non-null, so OK stays disabled while the status line is
    // blank.
    boolean isOK = errorMessage == null;
    if (isOK) {
      statusLine.setText("");
    } else {
      statusLine.setText(errorMessage);
    }
    Button okButton = getButton(IDialogConstants.OK_ID);
    if (okButton != null) {
      okButton.setEnabled(isOK);
    }
  }

  private void radioChanged() {
    byURL = urlRadioBtn.getSelection();
    urlText.setEnabled(byURL);
    nameText.setEnabled(!byURL);
    xmlText.setEnabled(!byURL);
    updateOKButton();
  }
}
