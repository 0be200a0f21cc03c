package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.uilib.dispose.IDisposable;

import java.io.File;

/**
 * Interface for the save buttons and the "last saved" area at the bottom of
 * the {@link AbstractEditInstallationView}.
 */
public interface IEditInstallationFooter extends IControlsCreator, IDisposable {

	/**
	 * Called when the running profile's data could not be loaded.
	 */
	void setReadonly();

	void setLastSavedFile(File file);

	/**
	 * Called by resetView after the view content has been cleared.
	 */
	void reset();

}
