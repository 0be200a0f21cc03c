/*
 * Handles double-clicks in a structured viewer by acting on the first selected element. An
 * IMonsoonComponent is scheduled through AddToSchedule on the viewer's shell, and then the view
 * registered under EditInstallationView's class name is shown and asked to reveal it. A profile
 * triggers the edit-profile command. The profiles login hint triggers the login command, but only
 * while the login manager reports no active login. Command failures are reported as warnings
 * through the StatusManager rather than thrown.
 */
package com.lorrotor.yim.ui.base.internal.views;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.actions.AddToSchedule;
import com.lorrotor.yim.ui.base.internal.views.scenario.ProfilesContentProvider;
import com.lorrotor.yim.ui.base.internal.views.template.EditInstallationView;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.ui.statushandlers.StatusManager;

public final class FeatureDoubleClickListener implements IDoubleClickListener 
{
	private final StructuredViewer viewer;


	/**
	 * The viewer is required because scheduling later needs its control's shell as the dialog
	 * parent.
	 */
	public FeatureDoubleClickListener(StructuredViewer viewer)
	{
		if (viewer == null) {
			throw new IllegalArgumentException();
		}
		this.viewer = viewer;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) 
	{
		ISelection selection = event.getSelection();
		// The cast requires the viewer to deliver structured selections; an empty selection has no
		// first element and is ignored below.
		IStructuredSelection ssel = (IStructuredSelection) selection;
		if (ssel != null && ssel.getFirstElement() != null) {
			// Only the first element is acted on; the rest of a multi-selection is ignored.
			Object obj = ssel.getFirstElement();
			if (obj instanceof IMonsoonComponent) {
				IMonsoonComponent candidate = (IMonsoonComponent) obj;
				addInstallables(candidate);	
			} else if (obj instanceof ILorrotorProfile) {
				editProfile((ILorrotorProfile) obj);

			} else if ((obj == ProfilesContentProvider.LOGIN_HINT) && (!YimPlugin.getLoginManager().isLoggedIn())) {
				// Double-clicking the hint while already logged in does nothing. The command runs
				// through the workbench-level handler service with no triggering event.
				IServiceLocator locator = PlatformUI.getWorkbench();
				IHandlerService handlerService = (IHandlerService) locator.getService(IHandlerService.class);
				// All four failure paths below share this text and log the same warning, with the
				// caught exception attached.
				String message = "Failed to execute command " + "com.lorrotor.yim.ui.base.command.login";
				try {
					handlerService.executeCommand("com.lorrotor.yim.ui.base.command.login", null);
				} catch (ExecutionException e) {
					Status status = new Status(IStatus.WARNING, "com.lorrotor.yim.ui.base", message, e);
					StatusManager.getManager().handle(status);
				} catch (NotDefinedException e) {
					Status status = new Status(IStatus.WARNING, "com.lorrotor.yim.ui.base", message, e);
					StatusManager.getManager().handle(status);
				} catch (NotEnabledException e) {
					Status status = new Status(IStatus.WARNING, "com.lorrotor.yim.ui.base", message, e);
					StatusManager.getManager().handle(status);
				} catch (NotHandledException e) {
					Status status = new Status(IStatus.WARNING, "com.lorrotor.yim.ui.base", message, e);
					StatusManager.getManager().handle(status);
				}
			}
		}
	}


	/**
	 * Runs the edit-profile command through the active window's handler service; each failure is
	 * logged as a warning carrying the exception's own message.
	 */
	private void editProfile(ILorrotorProfile obj) 
	{
		IWorkbenchWindow activeWorkbenchWindow = getWorkbenchWindow();
		IHandlerService hndlService = (IHandlerService) activeWorkbenchWindow.getService(IHandlerService.class);
		try {
			hndlService.executeCommand("com.lorrotor.launcher.editprofile", null);
		} catch (ExecutionException e) {
			Status status = new Status(IStatus.WARNING, "com.lorrotor.yim.ui.base", e.getMessage(), e);
			StatusManager.getManager().handle(status);
		} catch (NotDefinedException e) {
			Status status = new Status(IStatus.WARNING, "com.lorrotor.yim.ui.base", e.getMessage(), e);
			StatusManager.getManager().handle(status);
		} catch (NotEnabledException e) {
			Status status = new Status(IStatus.WARNING, "com.lorrotor.yim.ui.base", e.getMessage(), e);
			StatusManager.getManager().handle(status);
		} catch (NotHandledException e) {
			Status status = new Status(IStatus.WARNING, "com.lorrotor.yim.ui.base", e.getMessage(), e);
			StatusManager.getManager().handle(status);
		}
	}


	/**
	 * Schedules the component first, then brings the schedule view forward and reveals that same
	 * component in it.
	 */
	private void addInstallables(IMonsoonComponent installable) 
	{
		new AddToSchedule(new IMonsoonComponent[]{installable}, viewer.getControl().getShell()).run();
		bringOperationsViewToFront(installable);
	}
	
	@SuppressWarnings("unused")
	private void addProfile(ILorrotorProfile profile) 
	{
		new AddToSchedule(new ILorrotorProfile[]{profile}, viewer.getControl().getShell()).run();
		
		bringOperationsViewToFront(profile);
	}
	
	
	/**
	 * showView opens or activates the view by id, and the cast assumes the part registered under
	 * this class name is an EditInstallationView. If the part cannot be created, the error is only
	 * logged and the scheduling already done stands.
	 */
	private void bringOperationsViewToFront(Object element)
	{
		String viewId = EditInstallationView.class.getName();
		try {
			IWorkbenchWindow workbenchWindow = getWorkbenchWindow();
			IViewPart view = workbenchWindow.getActivePage().showView(viewId);
			EditInstallationView operationsView = (EditInstallationView) view;
			operationsView.reveal(element);
		} catch (PartInitException ex) {
			String msg = "Could not open Schedule View.";
			UIPlugin.log(msg, ex);
		}
	}

	
	
	private boolean isExpandable(Object obj)
	{
		if (viewer instanceof TreeViewer) {
			if (((TreeViewer) viewer).isExpandable(obj)) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * The active window supplies both the handler service for commands and the page used to show
	 * views.
	 */
	private IWorkbenchWindow getWorkbenchWindow()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}
	
}
