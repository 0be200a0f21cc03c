/*
 * Opens the scenario import wizard in a LorrotorWizardDialog on the shell of the active workbench
 * window; the constructor sets the icon, text and tooltip.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.internal.actions.UIAction;
import com.lorrotor.yim.ui.wizard.ImportScenarioWizard;
import com.lorrotor.yim.ui.wizard.LorrotorWizardDialog;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RunImportScenarioWizard extends UIAction{
    
	public RunImportScenarioWizard(){
	    setImageDescriptor(
	            UIImages.getImageDescriptor("SCENARIO_IMPORT"));
	    setText(UITexts.runImportScenarioWizard_text); 
	    setToolTipText(UITexts.runImportScenarioWizard_tooltip);
	}
	
	public void run(){
		final ImportScenarioWizard wizard = new ImportScenarioWizard();
		// The shell is looked up when run is called, not when the action is constructed.
		final Shell shell = getWindow().getShell();
        WizardDialog dialog = new LorrotorWizardDialog(shell, wizard);
        // The page size is fixed at 360 by 372 pixels, the same size the install wizard action
        // uses.
        dialog.setPageSize(360,372);
        dialog.open();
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
}
