package com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

/**
 * Saves to a fixed target file without asking the user.
 */
public class FileSaveUserMessage implements IFileSaveDirections {
	
	private final File target;
	private final Shell parent;

	public FileSaveUserMessage(File target, Shell parent) {
		this.target = target;
		this.parent = parent;
	}

	/**
	 * Never returns null, so callers never take the cancel path. The suggestion is ignored.
	 */
	public String askUserForFilename(String suggestion) {
		// No dialogue, the target file is used directly
		return target.getAbsolutePath();
	}

	public void showErrorToUser(String fileName, Exception e) {
		// Same logging and error dialog as the interactive variant.
		new FileSaveUserInteraction(parent).showErrorToUser(fileName, e);
	}

}
