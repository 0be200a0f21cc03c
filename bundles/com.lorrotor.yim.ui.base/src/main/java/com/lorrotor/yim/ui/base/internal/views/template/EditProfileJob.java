/*
 * Background job that writes edited profile content to the server, either updating an existing
 * profile or creating a new one depending on ProfileMetadataInfo.saveNew(). The resulting profile
 * is kept for getSavedProfile, which returns null until the job has run and stays null when saving
 * failed. IO failures are logged and turned into an ERROR status. An exceeded team profile limit
 * shows a dialog on the UI thread and produces a WARNING status.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.User;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.yim.core.profile.ProfileLimitExceededException;
import com.lorrotor.yim.core.services.IProfileManager;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.LorrotorJob;
import com.lorrotor.yim.ui.base.internal.dialog.ProfileLimitExceededDialog;
import com.lorrotor.yim.ui.base.internal.views.template.savedialog.ProfileMetadataInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class EditProfileJob extends LorrotorJob {

	private final ProfileMetadataInfo info;
	private final ILorrotorProfile data;
	private final IProfileManager profileManager;
	private final ILoginManager loginManager;
	/**
	 * Stays null when either save path throws.
	 */
	private ILorrotorProfile profileToCustomize = null;

	public EditProfileJob(ProfileMetadataInfo info, ILorrotorProfile data, ILoginManager loginManager,
			IProfileManager profileManager) {
		super(UITexts.editProfile_jobName);
		this.info = info;
		this.data = data;
		this.loginManager = loginManager;
		this.profileManager = profileManager;
	}

	@Override
	public IStatus lorrotorRun(IProgressMonitor monitor) {
		IStatus result = Status.OK_STATUS;
		// Three units are declared but only two are reported by worked; done() finishes the rest.
		monitor.beginTask(UITexts.editProfile_jobName, 3);

		// Create new or update existing profile (profile limit count checked lower down)
		try {
			// saveNew true creates a profile under the current user; false rewrites the
			// replacement profile chosen in the metadata.
			if (info.saveNew()) {
				monitor.setTaskName("Saving Profile"); //$NON-NLS-1$
				profileToCustomize = saveNewProfile();
			} else {
				monitor.setTaskName("Updating Profile"); //$NON-NLS-1$
				profileToCustomize = updateProfile();
			}
			monitor.worked(2);
		} catch (IOException ex) {
			String message = "Could not update profile."; //$NON-NLS-1$
			UIPlugin.log(message, ex);
			String pluginId = "com.lorrotor.yim.ui.base"; //$NON-NLS-1$
			result = new Status(IStatus.ERROR, pluginId, message, ex);
		} catch (ProfileLimitExceededException e) {
			// syncExec blocks the job thread until the user closes the limit dialog on the UI
			// thread.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					ProfileLimitExceededDialog profileLimitExceededDialog = new ProfileLimitExceededDialog(Display
							.getDefault().getActiveShell(), "Profile Limit Exceeded", null, //$NON-NLS-1$
							"The profile limit for this team has been exceeded.  Your profile has not been saved.", //$NON-NLS-1$
							MessageDialog.ERROR, new String[] { "Ok" }, 0); //$NON-NLS-1$
					profileLimitExceededDialog.open();
				}
			});
			UIPlugin.log(e.getMessage(), e);
			// The limit case is reported as a warning without a message, after the user has
			// already seen the dialog.
			result = new Status(IStatus.WARNING, UIPlugin.getPluginId(), null);
		}

		monitor.done();

		return result;
	}

	public ILorrotorProfile getSavedProfile() {
		return profileToCustomize;
	}

	/**
	 * Mutates the replacement profile in place. Content fields come from data, and name, folder
	 * and description come from info; id, team, owner and type are left as they were. The profile
	 * manager's return value becomes the result.
	 */
	private ILorrotorProfile updateProfile() throws IOException {
		ILorrotorProfile replacementProfile = info.getReplacementProfile();
		replacementProfile.setPlaceID(data.getPlaceID());
		replacementProfile.setSliceID(data.getSliceID());
		@SuppressWarnings("unchecked")
		List<ILorrotorInstallable> features = data.getComponents();
		replacementProfile.setComponents(features);
		replacementProfile.setConfigurations(data.getConfigurations());
		replacementProfile.setUpdateStrategy(data.getUpdateStrategy());
		replacementProfile.setFollowExperimental(data.getFollowExperimental());
		replacementProfile.setP2UIEnabled(data.getP2UIEnabled());
		replacementProfile.setName(info.getName());
		replacementProfile.setFolder(info.getFolder());
		replacementProfile.setDescription(info.getDescription());
		return profileManager.updateProfile(replacementProfile);
	}

	/**
	 * The new profile takes the id of the edited data, the current user as owner, and the team
	 * from info. The locally built object is returned, not anything from the profile manager.
	 */
	private ILorrotorProfile saveNewProfile() throws IOException, ProfileLimitExceededException {
		User user = loginManager.getUser();
		String owner = user.getUserId();
		// Stays empty, so the new profile starts with no entries in its teams list.
		Collection<String> roles = new ArrayList<String>();
		ILorrotorProfile lorrotorProfile = new LorrotorProfile(data.getId());

		lorrotorProfile.setName(info.getName());
		lorrotorProfile.setTeam(info.getTeam().getTeamID());
		lorrotorProfile.setDescription(info.getDescription());
		lorrotorProfile.setConfigurations(data.getConfigurations());
		lorrotorProfile.setFolder(info.getFolder());
		lorrotorProfile.setPlaceID(data.getPlaceID());
		lorrotorProfile.setSliceID(data.getSliceID());
		lorrotorProfile.setP2UIEnabled(data.getP2UIEnabled());
		lorrotorProfile.setType(info.getType());
		lorrotorProfile.setUpdateStrategy(data.getUpdateStrategy());
		@SuppressWarnings("unchecked")
		List<ILorrotorInstallable> features = data.getComponents();
		lorrotorProfile.setComponents(features);
		lorrotorProfile.setOwner(owner);
		lorrotorProfile.setTeams(roles);
		lorrotorProfile.setFollowExperimental(data.getFollowExperimental());
		profileManager.createProfile(lorrotorProfile);
		// After creation the team is also written into the caller's data object, so that object
		// changes too.
		data.setTeam(info.getTeam().getTeamID());
		return lorrotorProfile;
	}
}
