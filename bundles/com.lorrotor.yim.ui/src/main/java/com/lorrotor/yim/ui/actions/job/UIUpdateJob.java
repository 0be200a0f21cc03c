/*
 * Job that validates all configured paths through the operation manager on the UI thread and shows
 * the resulting status on the active view's status line.
 */
package com.lorrotor.yim.ui.actions.job;

import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.job.RunningInstallation;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.internal.util.StatusLineUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class UIUpdateJob extends Job {

	public UIUpdateJob() {
		super(UITexts.uiUpdateJob_name);
		// The RunningInstallation scheduling rule keeps this job from running at the same time as
		// other jobs whose rules conflict with it.
		setRule(new RunningInstallation());
	}
	
	protected IStatus run(IProgressMonitor monitor) {
		Runnable op = new Runnable() {
			public void run() {
				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				IWorkbenchPage page = window.getActivePage();
				// Only the status line of a view is refreshed; any other active part is skipped.
				if (!(page.getActivePart() instanceof IViewPart)) {
					return;
				}
				IViewPart part = (IViewPart) page.getActivePart();
				IStatus status = OperationManager.getInstance().validateAllPaths(false);
				StatusLineUtil.applyToStatusLine(part, status);
			}
		};
		// syncExec blocks the job until validation and the status-line update have finished on the
		// UI thread.
		Display.getDefault().syncExec(op);
		return new DefaultStatus();
	}

	
}
