/*
 * Explains a failed path validation to the user and can lead on to fixing it. A missing install
 * medium is checked first and offers SelectMedium. A missing target comes next and offers
 * RunTargetWizard, and any other status is shown as a plain error. A null status shows nothing.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.operation.Validator;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.internal.actions.UIAction;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;

public final class ReportInvalidPaths extends UIAction{
    
    private final IStatus status;
    
    public ReportInvalidPaths(final IStatus status){
        this.status = status;
    }

    /* (non-Javadoc)
     * @see com.lorrotor.yim.ui.internal.actions.UIAction#run()
     */
    public void run() {
        if (status != null){
            if (Validator.isMediumMissing(status))
                reportMissingInstallMedium();
            else if (Validator.isTargetMissing(status))
            	reportInvalidTarget();
            else
                reportStatus();
        }
    }
    
    private void reportInvalidTarget(){
        String title = UITexts.reportInvalidTarget_msgTitle;
        // The status message comes first, followed on a new line by the general invalid-target
        // text.
        String message = status.getMessage() + "\n" + UITexts.reportInvalidTarget_message;
        String[] buttons = new String[]{IDialogConstants.OK_LABEL, UITexts.reportInvalidTarget_changePath};
        // The buttons are OK and change path, with the second as the default. open returns the
        // index of the pressed button, so any result other than 0 starts the target wizard.
        MessageDialog dialog = new MessageDialog(
        		getShell(), 
        		title, 
        		null, 
        		message, MessageDialog.ERROR, buttons, 1);
        if (dialog.open() != MessageDialog.OK){
            new RunTargetWizard().run();
        }
    }
    
    private void reportMissingInstallMedium() {
        String title = UITexts.reportInvalidPaths_msgTitle;
        String[] buttons = new String[]{IDialogConstants.OK_LABEL, UITexts.reportInvalidPaths_changePath};
        // Here OK is the default button, and any other result opens SelectMedium.
        MessageDialog dialog = new MessageDialog(getShell(), title, null, status.getMessage(), MessageDialog.ERROR, buttons , 0);
        if (dialog.open() != MessageDialog.OK){
            // open file dialog to select the install medium!
            new SelectMedium().run();
        }
    }

    private void reportStatus() {
        String title = UITexts.reportInvalidPaths_msgTitle;
        MessageDialog.openError(getShell(), title, status.getMessage());
    }
}
