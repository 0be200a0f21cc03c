package com.lorrotor.uilib.progress;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Runs an {@link ILorrotorRunnable} in a {@link ProgressMonitorDialog}, passes any exception to the
 * runnable and always lets it give user feedback afterwards.
 */
public class ProgressMonitorDialogAdapter {
	
	public static void run(ILorrotorRunnable runnable){
		// The dialog must be created and run on the UI thread. Calls from any other thread fail
		// here.
		if (Display.getCurrent() == null){
			throw new IllegalStateException("Must be called from within the SWT event thread");
		}
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(runnable.getParentShell());
		try {
			// fork=true runs the runnable on a worker thread while this call waits.
			// cancelable=true shows a Cancel button.
			dialog.run(true, true, runnable);
		} catch (InvocationTargetException e) {
			// Receives the InvocationTargetException wrapper, not its cause.
			runnable.handleException(e);
		} catch (InterruptedException e) {
			runnable.handleException(e);
		}finally{
			// Runs on both success and failure, after any handleException.
			runnable.giveUserFeedback();
		}
	}
	
}
