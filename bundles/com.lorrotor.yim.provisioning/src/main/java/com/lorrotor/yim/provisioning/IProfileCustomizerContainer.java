package com.lorrotor.yim.provisioning;

import com.lorrotor.model.ILorrotorProfile;

/**
 * Interface used by profile customizer pages to access the hosting container
 * when some input for the container is computed.
 */
public interface IProfileCustomizerContainer {

	/**
	 * Triggers an update of the status for the currently selected profile
	 * customization page.
	 */
	public void updateButtons();

	/**
	 * Triggers the container to update the input for customization pages.
	 */
	void setInput(ILorrotorProfile profile);

}
