package com.lorrotor.yim.ui.base.internal.views.template;

import java.io.File;

/**
 * Subscribe to results of a profile save operation.
 */
public interface IProfileSavedCallback extends ISharedProfileSavedCallback {

	/**
	 * Adds notification of a local file save to the shared-save callback.
	 */
	void localProfileWasSaved(File file);

}
