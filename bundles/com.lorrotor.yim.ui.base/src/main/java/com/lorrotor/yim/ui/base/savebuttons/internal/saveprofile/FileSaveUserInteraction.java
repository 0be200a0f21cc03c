/*
 * Shows an SWT save dialog so the user picks where a profile is written, and reports failed saves
 * both in the plugin log and in a modal error box.
 */
package com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile;

import com.lorrotor.yim.core.YimPlugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user to choose a filename.
 */
public class FileSaveUserInteraction implements IFileSaveDirections {
	private final Shell parent;

	public FileSaveUserInteraction(Shell parent) {
		this.parent = parent;
	}

	public String askUserForFilename(String suggestion) {
		FileDialog dialog = new FileDialog(parent, SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.lorrotor" });
		dialog.setFileName(suggestion);
		// The dialog asks the user to confirm before returning a file that already exists.
		dialog.setOverwrite(true);
		// Null when cancelled; callers then save nothing.
		return dialog.open();
	}

	public void showErrorToUser(String fileName, Exception e) {
		YimPlugin.log("Error while saving file", e);
		MessageDialog.openError(
				parent, "File could not be saved",
				"An error occured while saving the file " + fileName +
				" \n Check the error log for more information.");
	}

}
