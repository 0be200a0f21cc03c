/*
 * Accessor over a fixed profile: buildProfileData returns the profile given at construction, and
 * clearConfig always throws.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.model.ILorrotorProfile;

public class ProfileDataHolder implements IProfileDataAccessor {

	private ILorrotorProfile actualData;

	public ProfileDataHolder(ILorrotorProfile lorrotorProfile) {
		this.actualData = lorrotorProfile;
	}

	public ILorrotorProfile buildProfileData() {
		return actualData;
	}

	public void clearConfig() {
		throw new UnsupportedOperationException("Operation not supported");
	}

}
