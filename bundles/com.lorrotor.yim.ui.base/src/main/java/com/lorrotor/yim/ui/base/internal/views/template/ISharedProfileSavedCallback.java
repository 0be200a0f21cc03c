package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.ui.base.savebuttons.FileSavedStatus;

/**
 * Subscribe to results of a shared profile save operation.
 */
public interface ISharedProfileSavedCallback {
	/**
	 * localFileLocation reports whether a local file was also written; check wasSaved before using
	 * its location.
	 */
	void sharedProfileWasSaved(ILorrotorProfile profile, FileSavedStatus localFileLocation);
}
