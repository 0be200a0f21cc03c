package com.lorrotor.uilib.progress;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public interface ILorrotorRunnable extends IRunnableWithProgress {
	
	/**
	 * must return a valid shell, if you thing about opening a progressMonitorDialog. This will
	 * also be used to get the display for handling the ui thread.
	 */
	abstract Shell getParentShell();
	
	/**
	 * gets called when an exception occurs during {@link #run(IProgressMonitor)}. NEVER do
	 * Display.getDefault(), since the progress monitor dialogs may have a new display
	 */
	public abstract void handleException(Throwable exception);
	
	/**
	 * Called after run finishes, also after handleException. Both callers run it on the UI thread,
	 * but LorrotorJob skips it once the display is disposed.
	 */
	public abstract void giveUserFeedback();
}
