package com.lorrotor.yim.ui.base.internal.commands;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.yim.core.YimPlugin;

import org.eclipse.core.expressions.PropertyTester;

/**
 * A property tester which checks whether the user has edit
 * rights to the currently selected profile. Only profiles
 * defined by the logged in user can be edited.
 */
public class CanEditProfilePropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		ILorrotorProfile profile = (ILorrotorProfile) receiver;
		// Both casts are unchecked: the receiver must be a LorrotorProfile, not just any
		// ILorrotorProfile.
		return isUserDefined(YimPlugin.getLoginManager(), (LorrotorProfile) profile);
	}

	/**
	 * Checks if the given profile has been defined by the logged in user.
	 * 
	 * @param loma
	 *            the login manager
	 * @param profile
	 *            the profile to check
	 * @return <code>true</code> if the user could edit the profile, <code>false</code> otherwise
	 */
	public boolean isUserDefined(ILoginManager loma, LorrotorProfile profile) {
		// Logged-out users can edit nothing, so the profile is not consulted.
		if (!loma.isLoggedIn()) {
			return false;
		}
		return profile.isUserDefined(loma.getUser());
	}
}
