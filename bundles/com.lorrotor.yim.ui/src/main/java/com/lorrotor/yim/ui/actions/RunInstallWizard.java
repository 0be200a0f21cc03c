/*
 * Opens the install wizard in a LorrotorWizardDialog on the shell of the active workbench window;
 * the constructor sets the icon, then the text and tooltip through initUITexts.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.internal.actions.UIAction;
import com.lorrotor.yim.ui.wizard.InstallWizard;
import com.lorrotor.yim.ui.wizard.LorrotorWizardDialog;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RunInstallWizard extends UIAction{
    
	public RunInstallWizard(){
	    setImageDescriptor(
	            UIImages.getImageDescriptor("INSTALL_WIZARD"));
	    initUITexts();
	}
    
	/**
	 * Opens the install wizard in a dialog.
	 */
	public void run(){
		final InstallWizard wizard = new InstallWizard();
		// The window is looked up on each call to run, so the dialog opens on whichever workbench
		// window is active at that moment.
		final Shell shell = getWindow().getShell();
		WizardDialog wdl = new LorrotorWizardDialog(shell, wizard);
        
        // A fixed page size of 360 by 372 pixels, the same as the scenario import wizard.
        wdl.setPageSize(360,372);
        wdl.open();
	}
	
    /**
     * Retrieve the <code>IWorkbenchWindow</code> to use for 
     * action enablement etc.
     * 
     * @return a <code>IWorkbenchWindow</code>
     */
    private IWorkbenchWindow getWindow() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }
    
    /**
     * init all necessary UITexts
     */
    private void initUITexts(){
        setText(UITexts.runInstallWizard_text);
        setToolTipText(UITexts.runInstallWizard_tooltip);
    }

}
