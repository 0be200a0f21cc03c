/*
 * Exports scenarios to a file the user picks in a save dialog, through
 * ScenarioManager.exportExternal.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class ExportScenarios extends UserScenariosAction{
	public ExportScenarios(){
		super("SCENARIO_EXPORT", UITexts.exportScenarios_text);
	}

	@Override
	public void run() {
		FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
		String fileName = dlg.open();
		// A cancelled dialog returns null and a blank name is ignored, so nothing is exported in
		// either case.
		if(fileName!=null && !(fileName.trim().equals(""))) {
			IStatus status = ScenarioManager.getInstance().exportExternal(fileName);
			// The status is logged first, so the error message can point the user to the platform
			// log file by its path.
			if (status.matches(IStatus.ERROR)){
			    YIMUI.getDefault().getLog().log(status);
                String title = UITexts.exportScenarios_errorTitle;
                String message = 
                    UITexts.exportScenarios_errorMessage + 
                    Platform.getLogFileLocation().toOSString();
                MessageDialog.openError(getShell(), title, message);
			}
		}
	}
}
