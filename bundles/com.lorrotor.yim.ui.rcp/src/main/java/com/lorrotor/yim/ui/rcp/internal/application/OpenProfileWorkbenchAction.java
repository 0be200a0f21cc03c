/*
 * Menu action that lets the user pick a profile file in an SWT open dialog and shows that profile
 * in the installation view. run stores the chosen file's absolute path in the UI preference store
 * under OPEN_PROFILE_PREVIOUS_PROFILE, so the next dialog starts in that file's folder.
 * openFileInEclipseInstallationView opens the view and reads the file through LocalProfileFactory,
 * using the operation manager's IMonsoon. On an authorization failure it offers one login and a
 * single retry; any other failure ends in an error dialog and a log entry.
 */
package com.lorrotor.yim.ui.rcp.internal.application;

import com.lorrotor.client.common.model.UnreadableProfileException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.dialog.LoginDialog;
import com.lorrotor.yim.ui.base.internal.views.template.EditInstallationView;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class OpenProfileWorkbenchAction extends Action {

	private static final String FILE_SUFFIX = "*.lorrotor";
	private final IWorkbenchWindow window;
	/**
	 * Fetched once per action instance; both the profile read and the authentication check go
	 * through its getMonsoon().
	 */
	private IOperationManager oma = YimPlugin.getOperationManager();
	
	public OpenProfileWorkbenchAction(IWorkbenchWindow window) {
		this.window = window;
		this.setText("Open Profile...");
		// The id is the fully qualified class name.
		this.setId(this.getClass().getName());
	}
	
	public void run() {
		IPreferenceStore preferences = UIPlugin.getDefault().getPreferenceStore();
		String previousProfile = preferences.getString("OPEN_PROFILE_PREVIOUS_PROFILE");
		FileDialog dialog = new FileDialog(window.getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] {FILE_SUFFIX});
		// A missing, empty or blank stored value leaves the dialog's default folder; for example
		// "/home/p/a.lorrotor" gives the filter path "/home/p".
		if (previousProfile != null && previousProfile.trim().length() > 0) {
			Path path = new Path(previousProfile);
			IPath parentDirectory = path.removeLastSegments(1);
			if (parentDirectory != null) {
				dialog.setFilterPath(parentDirectory.toOSString());
			}
		}
		dialog.setOverwrite(true);
		
		// open returns null when the user cancels, so nothing is opened or stored in that case.
		String result = dialog.open();
		if (result != null) {
			File f = new File(result);
			openFileInEclipseInstallationView(f);
			// Stored after the open attempt, even when that attempt ended in an error dialog.
			preferences.setValue("OPEN_PROFILE_PREVIOUS_PROFILE", f.getAbsolutePath());
		}
	}
	
	
	public void openFileInEclipseInstallationView(File f) {
		boolean retry = false;
		int retries = 0;
		// The body runs once, and a second time only when the login dialog returned OK on the
		// first pass.
		do {
			retry = false;
			try {
				EditInstallationView view = (EditInstallationView) window.getActivePage().showView(EditInstallationView.VIEW_ID);
				view.showProfile(LocalProfileFactory.read(f, oma.getMonsoon()));
			} catch (PartInitException e) {
				handleCouldNotShowView(f.getAbsolutePath(), e);
			} catch (UnreadableProfileException ex) {

				// Login is offered only when the message starts with exactly this text, the
				// IMonsoon is not yet authenticated and this is the first pass (retries is 0); on
				// the second pass the same failure goes to the else branch and shows the error.
				if (ex.getMessage().startsWith("You are not authorized to access this db.")&&
					!oma.getMonsoon().isAuthenticated() &&
					retries==0) {
					// issue a login dialog - unless another process has logged in meanwhile
					LoginDialog dlg = new LoginDialog(window.getShell());
					int result = dlg.open();
					if (result == Window.OK)
						retry = true;
				} else {
					handleCouldNotReadProfile(f.getAbsolutePath(),ex);
				}
			}
			retries++;
		} while (retry);
	}

	private void handleCouldNotReadProfile(String filename, UnreadableProfileException e) {
		MessageDialog.openError(window.getShell(), "Could not open profile", "Can not read profile at: " + filename + "\n" + e.getMessage());
		UIPlugin.log("Could not initialize Installation View", e);
	}

	private void handleCouldNotShowView(String filename, PartInitException e) {
		MessageDialog.openError(window.getShell(), "Could not show view", "An error occured while loading the view to open " + filename);
		UIPlugin.log("Could not initialize Installation View", e);
	}

}
