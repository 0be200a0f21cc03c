package com.lorrotor.yim.ui.internal.dialog;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.components.IErrorHandler;
import com.lorrotor.yim.ui.components.MediumSelector;
import com.lorrotor.yim.ui.components.MediumSelectorInfo;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user pick a medium. The choice is written into a MediumSelectorInfo.
 */
public class MediumSelectionDialog extends TitleAreaDialog {

  private MediumSelectorInfo info;

  public MediumSelectionDialog(Shell parent) {
    super(parent);
    setHelpAvailable(false);
  }

  /**
   * Null until the dialog area is created. Afterwards it is the object the selector fills in.
   */
  public MediumSelectorInfo getResult() {
    return info;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    getShell().setText(UITexts.selectMedium_title);
    setTitle(UITexts.selectMedium_text);
    setTitleImage(UIImages.getImage("WIZ_MEDIUM"));
    Composite result = (Composite)super.createDialogArea(parent);
    info = new MediumSelectorInfo();
    MediumSelector selector = new MediumSelector(result, info, new ErrorHandler());
    selector.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    return result;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    // An error reported while the selector was built, before the button bar, disables OK now.
    getButton(IDialogConstants.OK_ID).setEnabled(getErrorMessage() == null);
  }
  
  private class ErrorHandler implements IErrorHandler {
    public void handleError(String errorMsg) {
      setErrorMessage(errorMsg);
      Button okButton = getButton(IDialogConstants.OK_ID);
      // The dialog area is built before the button bar, so an error reported while the selector is
      // being built finds no OK button yet; createButtonsForButtonBar applies it then.
      if (okButton != null) {
        // A null message means the input is valid again and re-enables OK.
        okButton.setEnabled(errorMsg == null);
      }
    }
  }
}
