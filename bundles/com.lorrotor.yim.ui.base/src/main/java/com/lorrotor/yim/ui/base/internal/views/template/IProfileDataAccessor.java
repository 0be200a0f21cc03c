package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.model.ILorrotorProfile;

/**
 * Interface that allows to read editable data and manipulate the
 * lorrotorConfiguration.
 */
public interface IProfileDataAccessor {

	/**
	 * Called on every save to get the currently edited content.
	 */
	ILorrotorProfile buildProfileData();

	void clearConfig();

}
