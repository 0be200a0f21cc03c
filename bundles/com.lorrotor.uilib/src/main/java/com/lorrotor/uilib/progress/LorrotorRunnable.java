/*
 * Default ILorrotorRunnable whose run and feedback do nothing. Failures are logged through UILib
 * and reported to the user in a fixed error dialog over the parent shell.
 */
package com.lorrotor.uilib.progress;

import com.lorrotor.uilib.internal.bundle.UILib;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class LorrotorRunnable implements ILorrotorRunnable {
	
	private Shell parentShell;

	public LorrotorRunnable(Shell parentShell) {
		this.parentShell = parentShell;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		//nothing
	}

	@Override
	public Shell getParentShell(){
		return this.parentShell;
	}

	@Override
	public void giveUserFeedback() {
		// nothing
	}

	@Override
	public void handleException(Throwable exception) {
		UILib.log(exception.getMessage(), exception);
		// Opening a dialog needs the UI thread; LorrotorJob and ProgressMonitorDialogAdapter both
		// call handleException there.
		MessageDialog.openError(this.parentShell, "An error occured during operation", "The operation could not be completed normally. Sorry for the inconvenience."); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
