/*
 * Opens the target wizard in a LorrotorWizardDialog parented on the shell from getShell.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.internal.actions.UIAction;
import com.lorrotor.yim.ui.wizard.TargetWizard;
import com.lorrotor.yim.ui.wizard.LorrotorWizardDialog;

import org.eclipse.jface.wizard.WizardDialog;

public class RunTargetWizard extends UIAction{
	public RunTargetWizard(){
	    setImageDescriptor(
	            UIImages.getImageDescriptor("LORROTOR_TARGET"));
	}

	public void run(){
        WizardDialog wdl = new LorrotorWizardDialog(getShell(), new TargetWizard());
        // The page size is 240 by 150 pixels, smaller than the one the install wizards use.
        wdl.setPageSize(240, 150);
        wdl.open();
	}	
}
