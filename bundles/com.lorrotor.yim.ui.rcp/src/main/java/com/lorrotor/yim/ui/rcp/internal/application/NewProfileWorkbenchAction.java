/*
 * Menu action that shows the installation editing view in a reset state and, in the launcher,
 * schedules a template profile from the "userdata" team database. If the view cannot be shown, a
 * dialog reports it and the error is logged. The template step is skipped when offline or when the
 * profile can't be read, and the view stays open either way.
 */
package com.lorrotor.yim.ui.rcp.internal.application;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.MonsoonException;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.actions.AddToSchedule;
import com.lorrotor.yim.ui.base.internal.views.template.EditInstallationView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class NewProfileWorkbenchAction extends Action {
  private final IWorkbenchWindow window;

  public NewProfileWorkbenchAction(final IWorkbenchWindow window){
	  this.window = window;
	  setText("New Profile...");
	  setId(this.getClass().getName());
  }

  @Override
public void run() {
	  try {

		  // The cast assumes the view registered under VIEW_ID is an EditInstallationView.
		  final EditInstallationView view = (EditInstallationView) window.getActivePage().showView(EditInstallationView.VIEW_ID);
		  view.resetView();

			final IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
			try {
				String templateProfieID;
				templateProfieID = monsoon.getConfiguration().getTemplateProfileID();
				// Both the launcher check and a configured template ID are required; otherwise
				// only the reset view remains.
				if (PlatformUtil.getInstance().isLorrotorLauncher() && templateProfieID != null) {
					ILorrotorProfile templateProfile = null;
					try {
						templateProfile = monsoon.getTeamDB("userdata").getProfile(templateProfieID); //$NON-NLS-1$
					} catch (final MonsoonException e) {
						// On a read failure templateProfile stays null, so nothing is scheduled.
						e.printStackTrace();
					}
					if (templateProfile != null) {
						new AddToSchedule(new ILorrotorProfile[] { templateProfile }, window.getShell()).run(true);
					}
				}
			} catch (final OfflineException _e) {
				// ignore
			}
	  } catch (final PartInitException caught) {
	      handleCouldNotShowView(caught);
	  }
  }
  private void handleCouldNotShowView(final PartInitException caught){
	  // The error dialog uses the window's shell, and the exception then goes to the plugin log.
	  MessageDialog.openError(window.getShell(),"Could not show view",
				"An error occured while loading the view to open " );

	  UIPlugin.log("Could not initialize Installation View", caught); //$NON-NLS-1$
  }
}
