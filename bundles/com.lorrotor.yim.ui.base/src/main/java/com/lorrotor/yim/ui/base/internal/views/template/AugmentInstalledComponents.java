/*
 * Wraps another profile accessor: the built profile gets each given installed component added, and
 * clearConfig is simply forwarded.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ILorrotorProfile;

public class AugmentInstalledComponents implements IProfileDataAccessor {

	private final IProfileDataAccessor delegate;
	private final IMonsoonComponent[] installeds;

	public AugmentInstalledComponents(IProfileDataAccessor delegate, IMonsoonComponent[] installeds) {
		this.delegate = delegate;
		this.installeds = installeds;
	}

	/**
	 * The profile returned by the delegate is changed in place.
	 */
	public ILorrotorProfile buildProfileData() {
		ILorrotorProfile result = this.delegate.buildProfileData();
		for (IMonsoonComponent each : this.installeds) {
			result.addComponent(each);
		}
		return result;
	}

	public void clearConfig() {
		this.delegate.clearConfig();
	}
}
