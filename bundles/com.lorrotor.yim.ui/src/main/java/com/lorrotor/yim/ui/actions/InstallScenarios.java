/*
 * Opens the scenario install dialog for the scenarios in the viewer selection.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.wizard.InstallScenarioDialog;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class InstallScenarios extends StructuredSelectionAction{

	public InstallScenarios(final ISelectionProvider selectionProvider){
		super(UITexts.installScenarios_actionTitle, selectionProvider);
		setImageDescriptor(
				UIImages.getImageDescriptor("INSTALL_WIZARD")); 
	}

	/**
	 * True only when the selection is non-empty and holds nothing but scenarios. With two
	 * scenarios and one feature selected, 2 differs from 3 and the result is false.
	 */
	public boolean canExecute() {
		int szenCount = getSelectedScenarios().size();
        if (szenCount > 0 && szenCount == (getSelection()).size()){
            return true;
        }
        else{
            return false;
        }	
	}

	@Override
	public void run() {
        // The dialog is parented on the display's active shell.
        Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        List scenarioList = getSelectedScenarios();   
        InstallScenarioDialog dialog = new InstallScenarioDialog(shell, scenarioList);
        dialog.open();   
	}
}
