package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.model.ILocalProfile;

/**
 * Contains labels for profile types.
 * 
 * Context for labels is a running profile or a to be run profile. A shared
 * profile is labelled 'Shared Profile' and shown by its folder and name, a
 * local profile is labelled 'Local Profile' and shown by its file.
 */
public class ProfileLabels {
	private final ILocalProfile running;

	public ProfileLabels(ILocalProfile running) {
		this.running = running;
	}

	/**
	 * Returns the type like 'Local Profile' or 'Shared Profile'
	 */
	public String getProfileType() {
		// getShared decides between shared and local in all three methods.
		if (running.getShared()) {
			return "Shared Profile"; //$NON-NLS-1$
		} else {
			return "Local Profile"; //$NON-NLS-1$
		}
	}

	/**
	 * Returns absolute path of running file for local profiles returns profile
	 * name for shared profiles.
	 * 
	 * @throws Exception
	 */
	public String getProfileTooltip() throws Exception {
		if (running.getShared()) {
			return getProfileName();
		} else {
			// Local profiles rely on getFile; shared ones never read it.
			return running.getFile().getAbsolutePath();
		}
	}

	/**
	 * Returns the profile name for shared profiles. Returns the file name for
	 * Local profiles
	 * 
	 * @throws Exception
	 */
	public String getProfileName() throws Exception {
		if (running.getShared()) {
			String name = running.getLorrotorProfile().getName();
			String folder = running.getLorrotorProfile().getFolder();
			// For example, folder "Team" and name "Java" give "Team / Java".
			String result = folder + " / " + name; //$NON-NLS-1$
			return result;
		} else {
			return running.getFile().getName();
		}
	}
}
