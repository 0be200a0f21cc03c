/*
 * Switches the operation manager to a chosen slice and stores it as the preferred slice, doing
 * nothing when the candidate is undefined or already current. perform() checks the same two
 * conditions on the caller's thread, so no dialog opens for a no-op. It then runs run() forked
 * inside a non-cancelable progress dialog over the active window, or inline with a
 * NullProgressMonitor when no window is active. A failure during the dialog run is reported in an
 * error dialog.
 */
package com.lorrotor.yim.ui.base.internal.jobs;

import com.lorrotor.model.ISlice;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.util.PlatformUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Activates a specific slice, e.g used by UI
 *
 */
public final class SetSlice implements IRunnableWithProgress {

	/**
	 * The slice to activate, fixed at construction, so each instance performs one specific change.
	 */
	private final ISlice candidate;



	public SetSlice(final String placeId, final ISlice candidate) {
		this.candidate = candidate;
	}



	public void run(final IProgressMonitor monitor) {
		try {
			// Ten work units in total: 1 after fetching the manager, 8 handed to setSlice and 1
			// after the preference is saved; when the candidate is already current, only 1 unit is
			// reported before done.
			final SubMonitor subMonitor = SubMonitor.convert(monitor, "Changing slice", 10);
			if (! candidate.isUndefined()) {
				final IOperationManager oma = YimPlugin.getOperationManager();
				subMonitor.worked(1);
				final ISlice currentSlice = oma.getSlice();
				if (! currentSlice.equals(candidate)) {
					oma.setSlice(candidate, subMonitor.newChild(8));
					// Runs only after setSlice returns, so a throwing setSlice leaves the stored
					// preference unchanged.
					PlatformUtil.getInstance().savePreferredSlice(candidate);
					subMonitor.worked(1);
				}
			}
		} finally {
			// Called in finally so the caller's monitor is closed even when setSlice throws.
			monitor.done();
		}
	}


	/**
	 * Helper for calling us by UI
	 */
	public void perform() {
		if (! candidate.isUndefined()) {
			final IOperationManager oma = YimPlugin.getOperationManager();
			final ISlice currentSlice = oma.getSlice();
			if (! currentSlice.equals(candidate)) {
	    		final IWorkbench wb = PlatformUI.getWorkbench();
		        final IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		        if (win != null) {
		        	final Shell shell = win.getShell();
		        	try {
						// fork=true runs run() off the UI thread and cancelable=false hides the
						// cancel button; exceptions from run() arrive wrapped in
						// InvocationTargetException.
						new ProgressMonitorDialog(shell).run(true, false, this);
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						MessageDialog.openError(shell, "Changing slice",
								"The slice could not be changed: " + String.valueOf(e.getCause()));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        } else {
		        	// Without an active window the change runs synchronously on the current thread
		        	// with no progress reporting.
		        	run(new NullProgressMonitor());
		        }
			}
		}
	}

}
