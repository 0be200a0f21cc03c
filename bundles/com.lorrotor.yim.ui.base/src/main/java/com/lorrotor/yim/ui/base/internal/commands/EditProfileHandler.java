/*
 * Opens the Installation view for the first selected profile. It shows the view, builds a local
 * profile link in a progress-service task and then passes that profile to the view. Any exception
 * in these steps is logged and reported in an error dialog naming the profile. Nothing happens
 * when there is no active workbench window.
 */
package com.lorrotor.yim.ui.base.internal.commands;

import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.uilib.Selections;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.views.template.EditInstallationView;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressService;

/**
 * Asks the Eclipse Installation view to show the currently selected profile.
 */
public class EditProfileHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		if (window != null) {
			final ISelection selection = HandlerUtil.getCurrentSelection(event);
			// Unchecked cast: the first selected element must be an ILorrotorProfile.
			final ILorrotorProfile sc = (ILorrotorProfile) Selections.getFirstSelected(selection);
			try {
				// The view is shown before the profile is fetched, so it stays open even when
				// loading the profile fails.
				final EditInstallationView view = (EditInstallationView) window.getActivePage()
						.showView(EditInstallationView.VIEW_ID);
				// Blocks until the progress task ends. A failure arrives wrapped in
				// InvocationTargetException and is handled by the catch below.
				final ILocalProfile profile = getProfile(event, sc);
				view.showProfile(profile);
			} catch (final Exception caught) {
				UIPlugin.log("Could not open Installation View", caught);
				MessageDialog.openError(HandlerUtil.getActiveShell(event), "Could not open profile",
						"An error occured while trying to open " + sc.getName()
								+ "  in the Eclipse Installation view.");
			}
		}
		return null;
	}

	private ILocalProfile getProfile(final ExecutionEvent event, final ILorrotorProfile sc)
			throws InvocationTargetException, InterruptedException {
		// The one-element array carries the result out of the anonymous runnable, because a
		// captured local variable must be effectively final.
		final ILocalProfile[] profile = new ILocalProfile[1];
		final IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor monitor) throws InvocationTargetException {
				monitor.beginTask("Get profile information", IProgressMonitor.UNKNOWN);
				try {
					// createLink gets the same monitor, so it can report progress while the task
					// length is shown as unknown.
					profile[0] = LocalProfileFactory.createLink(sc.getTeam(), sc.getId(),
							YimPlugin.getOperationManager().getMonsoon(), monitor);
				} catch (final Exception caught) {
					// Any exception is wrapped because IRunnableWithProgress.run may only throw
					// InvocationTargetException or InterruptedException.
					throw new InvocationTargetException(caught);
				} finally {
					monitor.done();
				}
			}
		};
		IProgressService service = PlatformUI.getWorkbench().getProgressService();
		// fork=true runs the task outside the UI thread, and cancelable=false offers no cancel
		// button. The call returns only after the task has finished.
		service.run(true, false, runnable);
		return profile[0];
	}
}
