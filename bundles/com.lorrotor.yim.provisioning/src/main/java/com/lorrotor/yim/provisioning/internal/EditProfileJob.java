/*
 * Runs in the background to create a new profile or update an existing one from the editor's
 * collected info, then posts any schedule follow-up to the UI thread. lorrotorRun chooses the path
 * from info.saveNew(). Creating builds a Profile that carries the logged-in user's id and
 * registers it with the profile manager. Updating copies the edited fields onto the existing
 * profile and stores it. The UI runnable is posted only after the storage call returns, so a
 * thrown IOException or ProfileLimitExceededException skips scheduling and yields an ERROR status
 * instead.
 */
package com.lorrotor.yim.provisioning.internal;

import com.lorrotor.client.common.model.IScenario;
import com.lorrotor.client.common.model.Profile;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.User;
import com.lorrotor.model.LorrotorInstallable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.ProfileLimitExceededException;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.services.IProfileManager;
import com.lorrotor.yim.provisioning.YIMProvisioning;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.LorrotorJob;
import com.lorrotor.yim.ui.base.internal.actions.AddToSchedule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

public class EditProfileJob extends LorrotorJob {

	private final EditProfileInfo info;
	private final IProfileManager profileManager;
	private final ILoginManager loginManager;
	private final Shell shell;
	private Display display;

	public EditProfileJob(EditProfileInfo info, ILoginManager loginManager, IProfileManager profileManager,
			Shell shell) {
		super(UITexts.editProfile_jobName);
		this.info = info;
		this.loginManager = loginManager;
		this.profileManager = profileManager;
		this.shell = shell;
		// The display is captured when the job is built, so lorrotorRun can post UI work later
		// through it.
		this.display = shell.getDisplay();
	}

	@Override
	public IStatus lorrotorRun(IProgressMonitor monitor) {
		IStatus result = Status.OK_STATUS;
		// Three units are declared but only two are reported; done() closes out the remainder on
		// both success and failure.
		monitor.beginTask(UITexts.editProfile_jobName, 3);
		try {
			if (info.saveNew()) {
				monitor.setTaskName("Saving Profile");
				IScenario profileToCustomize = saveNewProfile();
				final IScenario profile = profileToCustomize;
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						// A new profile is added to the schedule only when the edit was opened
						// from the schedule.
						if (info.isFromSchedule()) {
							addToSchedule(profile.getLorrotorProfile());
						}
					}
				});
			} else {
				monitor.setTaskName("Updating Profile");
				ILorrotorProfile profileToCustomize = updateProfile();
				final ILorrotorProfile profile = profileToCustomize;
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						// For an update, the schedule is touched only if this profile's id is
						// already among the scheduled profiles.
						if (isScheduled(profile)) {
							updateSchedule(profile);
						}
					}
				});
			}
			monitor.worked(2);
		} catch (IOException | ProfileLimitExceededException ex) {
			String message = "Could not update profile.";
			YIMProvisioning.log(message, ex);
			String pluginId = "com.lorrotor.yim.provisioning";
			result = new Status(IStatus.ERROR, pluginId, message, ex);
		}
		monitor.done();
		return result;
	}

	private ILorrotorProfile updateProfile() throws IOException {
		ILorrotorProfile lorrotorProfile = info.getProfileToUpdate();
		lorrotorProfile.setName(info.getName());
		lorrotorProfile.setDescription(info.getDescription());
		lorrotorProfile.setFolder(info.getFolder());
		// Each feature id becomes an installable with an empty version, so ["a","b"] yields two
		// installables, both at Version.emptyVersion.
		lorrotorProfile.setComponents(toInstallables(info.getFeatures()));
		lorrotorProfile.setSliceID(info.getProfileData().getSliceID());
		lorrotorProfile.setPlaceID(info.getProfileData().getPlaceID());
		lorrotorProfile.setType(info.getType());
		lorrotorProfile.setConfigurations(info.getCustomizeInfo().getConfigurations());

		// The manager's returned profile, not the edited input, is the one checked against the
		// schedule.
		return profileManager.updateProfile(lorrotorProfile);
	}

	private IScenario saveNewProfile() throws IOException, ProfileLimitExceededException {
		// A logged-in user is required, because the new profile's user id comes from this call.
		User creds = loginManager.getUser();

		IScenario profile = new Profile(info.getName(), info.getDescription(), info.getOwner(), info.getFolder(),
				info.getProfileData().getSliceID(), info.getProfileData().getPlaceID(), creds.getUserId(),
				info.getType(), Arrays.asList(info.getFeatures()));
		// Configurations are set on the underlying profile before createProfile, so they are
		// stored along with it.
		profile.getLorrotorProfile().setConfigurations(info.getCustomizeInfo().getConfigurations());

		// The result of createProfile is not used; the scenario built above is what the schedule
		// step receives.
		profileManager.createProfile(profile.getLorrotorProfile());
		return profile;
	}

	/**
	 * Rescheduling re-runs the same add action on the single updated profile.
	 */
	private void updateSchedule(ILorrotorProfile profile) {
		addToSchedule(profile);
	}

	private List<ILorrotorInstallable> toInstallables(String[] features) {
		List<ILorrotorInstallable> installables = new ArrayList<ILorrotorInstallable>();
		for (String feature : features) {
			installables.add(new LorrotorInstallable(feature, Version.emptyVersion));
		}
		return installables;
	}

	/**
	 * Compares ids in a linear scan that stops at the first match. An empty schedule gives false.
	 */
	private boolean isScheduled(ILorrotorProfile forSchedule) {
		boolean result = false;
		IOperationManager oma = YimPlugin.getOperationManager();
		ILorrotorProfile[] profiles = oma.getScheduledProfiles();
		for (int i = 0; !result && i < profiles.length; i++) {
			result = profiles[i].getId().equals(forSchedule.getId());
		}
		return result;
	}

	/**
	 * Wraps the profile in a one-element array and runs the action directly on the calling thread,
	 * which is the UI thread in both callers.
	 */
	private void addToSchedule(ILorrotorProfile profile) {
		AddToSchedule action = new AddToSchedule(new ILorrotorProfile[] { profile }, shell);
		action.run();
	}
}
