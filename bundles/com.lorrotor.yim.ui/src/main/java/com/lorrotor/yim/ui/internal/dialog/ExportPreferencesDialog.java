/*
 * Shows the current preferences as editable, sorted text in a resizable dialog, and lets the user
 * copy that text to the clipboard, save it to a file, or revert their edits. createDialogArea
 * builds the title, a separator and a group that holds a message label and the text area, which is
 * filled from PreferenceUtil.readSortedPreferences. The custom buttons reach copy, save and revert
 * through buttonPressed. The text area's modify listener enables Revert and clears the title
 * message. prefsReadFailed records whether the latest read failed, so revert can show the error
 * again.
 */
package com.lorrotor.yim.ui.internal.dialog;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.internal.util.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;

public final class ExportPreferencesDialog extends TitleAreaDialog {

  /**
   * Charset that performSave uses to turn the edited text into bytes, one byte per character.
   */
  private final static String CHARSET = "ISO-8859-1";
  /**
   * Custom button ids that buttonPressed compares with the pressed id; they are hash codes of
   * fixed strings, so they are the same on every run.
   */
  private final int COPY = "COPY".hashCode();
  private final int REVERT = "REVERT".hashCode();
  private final int SAVE = "SAVE".hashCode();

  private StyledText prefArea;
  /**
   * Set by createPrefsText: true when the last preference read threw, which leaves the text area
   * empty; revert reads it after setText has cleared the message.
   */
  private boolean prefsReadFailed;

  public ExportPreferencesDialog(Shell shell) {
    super(shell);
    setHelpAvailable(false);
    // Only a close box and a resizable border; the 360 by 360 hints in createMainComposite give
    // the starting size.
    setShellStyle(SWT.CLOSE | SWT.RESIZE);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    initializeTitleArea();
    createSeparatorLabel(parent);
    Composite result = createMainComposite(parent);
    createMainGroup(result);
    return result;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, COPY, UITexts.exportPreferencesDialog_copy, false);
    createButton(parent, SAVE, UITexts.exportPreferencesDialog_save, false);
    createButton(parent, REVERT, UITexts.exportPreferencesDialog_rev, false);
    createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    // Revert starts disabled; the modify listener enables it on the first edit, and revert
    // disables it again.
    getButton(REVERT).setEnabled(false);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (IDialogConstants.CLOSE_ID == buttonId) {
      // Close goes through okPressed, so the dialog ends with the OK return code.
      okPressed();
    } else if (COPY == buttonId) {
      copy();
    } else if (REVERT == buttonId) {
      revert();
    } else if (SAVE == buttonId) {
      save();
    }
  }

  private Composite createMainComposite(Composite parent) {
    Composite result = new Composite(parent, SWT.NONE);
    result.setBackground(YIMUI.getBgColor());
    GridData gridData = new GridData(GridData.FILL_BOTH);
    gridData.widthHint = 360;
    gridData.heightHint = 360;
    result.setLayoutData(gridData);
    result.setLayout(new GridLayout());
    return result;
  }

  private void createMainGroup(Composite main) {
    Group group = createGroup(main);
    createMessageLabel(group);
    createPrefArea(group);
  }

  private Group createGroup(Composite main) {
    Group result = new Group(main, SWT.NONE);
    result.setLayoutData(new GridData(GridData.FILL_BOTH));
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    result.setLayout(gridLayout);
    result.setBackground(YIMUI.getBgColor());
    result.setText(UITexts.exportPreferencesDialog_groupText);
    return result;
  }

  private void createMessageLabel(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    composite.setLayout(new GridLayout());
    composite.setBackground(YIMUI.getBgColor());
    Label label = new Label(composite, SWT.WRAP);
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    label.setBackground(YIMUI.getInfoBgColor());
    label.setText(UITexts.exportPreferencesDialog_message);
  }

  private void initializeTitleArea() {
    getShell().setText(UITexts.exportPreferencesDialog_windowTitle);
    setTitle(UITexts.exportPreferencesDialog_title);
    setTitleImage(UIImages.getImage("WIZ_EXPORT_PREF"));
  }

  private void createSeparatorLabel(Composite parent) {
    Label separator = new Label(parent, SWT.NONE);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.heightHint = 1;
    separator.setLayoutData(gridData);
    separator.setBackground(YIMUI.getDisabledLinkFgColor());
  }

  private void createPrefArea(Composite parent) {
    prefArea = new StyledText(parent, SWT.FLAT | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    prefArea.setLayoutData(new GridData(GridData.FILL_BOTH));
    // The text is set before the listener is attached, so the first fill neither enables Revert
    // nor clears an error that createPrefsText has just set.
    prefArea.setText(createPrefsText());
    prefArea.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent event) {
        getButton(REVERT).setEnabled(true);
        setMessage(null);
      }
    });
  }

  private String createPrefsText() {
    String result = "";
    // Reset on each call, so a successful revert after a failed read clears the flag.
    prefsReadFailed = false;
    try {
      result = PreferenceUtil.readSortedPreferences();
    } catch (BackingStoreException bsEx) {
      // On failure the result stays the empty string, so the text area is emptied, and the error
      // is logged and shown in the title area.
      prefsReadFailed = true;
      String msg = UITexts.exportPreferencesDialog_error;
      YIMUI.log(msg, bsEx);
      setMessage(msg, IMessageProvider.ERROR);
    }
    return result;
  }

  private boolean performSave(File file, String text) {
    boolean result = false;
    // A null file means the file dialog was cancelled, a directory was chosen or overwrite was
    // declined; then nothing is written and false is returned with no message.
    if (file != null && text != null) {
      try {
        File parentFile = file.getParentFile();
        // Missing parent folders are created before the stream is opened, because FileOutputStream
        // fails on a path whose directory does not exist.
        if (parentFile != null && !parentFile.exists()) {
          parentFile.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
          fos.write(text.getBytes(CHARSET));
          result = true;
        } finally {
          // close runs even when write throws; an IOException from opening, writing or closing
          // goes to the catch below, and result stays false.
          fos.close();
        }
      } catch (IOException ioe) {
        String msg = NLS.bind(UITexts.exportPreferencesDialog_fileError, ioe.getLocalizedMessage());
        YIMUI.log(msg, ioe);
        setMessage(msg, IMessageProvider.ERROR);
      }
    }
    return result;
  }

  private File getTargetFile() {
    File result = null;
    FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
    dialog.setText(UITexts.exportPreferencesDialog_fileDialogTitle);
    String fileName = dialog.open();
    if (fileName != null) {
      File targetFile = new File(fileName);
      // A chosen directory yields null; an existing file is used only if the user confirms the
      // overwrite in canOverwrite.
      if (!targetFile.isDirectory() && (!targetFile.exists() || canOverwrite(targetFile))) {
        result = targetFile;
      }
    }
    return result;
  }

  private boolean canOverwrite(File file) {
    String title = UITexts.exportPreferencesDialog_questionTitle;
    String msg = NLS.bind(UITexts.exportPreferencesDialog_questionMessage, file.getAbsolutePath());
    return MessageDialog.openQuestion(getShell(), title, msg);
  }

  private void copy() {
    Point selection = prefArea.getSelection();
    // x and y are the start and end offsets of the selection; equal values mean nothing is
    // selected, so the whole text is copied instead.
    if (selection.x == selection.y) {
      // Redraw is off while everything is selected and the old selection is put back, so the user
      // never sees the temporary select-all.
      prefArea.setRedraw(false);
      prefArea.selectAll();
      prefArea.copy();
      prefArea.setSelection(selection);
      prefArea.setRedraw(true);
      setInfo(UITexts.exportPreferencesDialog_copyInfo);
    } else {
      prefArea.copy();
      setInfo(UITexts.exportPreferencesDialog_copySelectionInfo);
    }
  }

  private void revert() {
    // setText fires the modify listener, which enables Revert and clears the message. The
    // message and button calls must therefore run after setText.
    prefArea.setText(createPrefsText());
    if (prefsReadFailed) {
      setMessage(UITexts.exportPreferencesDialog_error, IMessageProvider.ERROR);
    } else {
      setInfo(UITexts.exportPreferencesDialog_revertInfo);
    }
    // Runs last so it undoes the enable that the modify listener did during setText.
    getButton(REVERT).setEnabled(false);
  }

  private void save() {
    // Clears an earlier error or info before the file dialog opens; a failed save sets its own
    // error in performSave.
    setMessage(null);
    File targetFile = getTargetFile();
    if (performSave(targetFile, prefArea.getText())) {
      setInfo(UITexts.exportPreferencesDialog_saveInfo);
    }
  }

  private void setInfo(String message) {
    setMessage(message, IMessageProvider.INFORMATION);
  }

}
