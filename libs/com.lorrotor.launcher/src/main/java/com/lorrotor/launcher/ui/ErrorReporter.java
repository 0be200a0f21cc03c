package com.lorrotor.launcher.ui;

import com.lorrotor.launcher.LorrotorLauncher;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Shows errors in a dialog on the display's thread and logs them.
 */
public class ErrorReporter implements IErrorReporter {

	@Override
	public void showError(final String message) {
		LorrotorLauncher.log(message);
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(display.getActiveShell(), "Lorrotor Launcher", message); //$NON-NLS-1$
			}
		});
	}
}
