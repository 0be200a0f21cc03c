/*
 * Runs an ILorrotorRunnable as a background Eclipse job. Afterwards it performs the runnable's
 * feedback, or its exception handling followed by feedback, synchronously on the UI thread of the
 * parent shell's display.
 */
package com.lorrotor.uilib.progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class LorrotorJob extends Job {
	
	private final ILorrotorRunnable actualRunnable;
	private Display display;

	public LorrotorJob(String name, ILorrotorRunnable actualRunnable) {
		super(name);
		this.actualRunnable = actualRunnable;
		// The display is taken once, at construction, so getParentShell must already return a
		// non-null shell here.
		this.display = actualRunnable.getParentShell().getDisplay();
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		SafeRunner.run(new ISafeRunnable() {
			
			@Override
			public void run() throws Exception {
				actualRunnable.run(monitor);
				if (!LorrotorJob.this.display.isDisposed()){
					// syncExec holds the job thread until feedback finishes; both branches skip
					// the UI step entirely once the display is disposed.
					LorrotorJob.this.display.syncExec(new Runnable() {
						@Override
						public void run() {
							actualRunnable.giveUserFeedback();
						}
					});
				}
			}

			@Override
			public void handleException(final Throwable exception) {
				if (!LorrotorJob.this.display.isDisposed()){
					LorrotorJob.this.display.syncExec(new Runnable() {
						@Override
						public void run() {
							actualRunnable.handleException(exception);
							actualRunnable.giveUserFeedback();
						}
					});
				}
			}
		});
		// The job reports OK even when the runnable failed; errors reach the user only through
		// handleException.
		return Status.OK_STATUS;
	}
}
