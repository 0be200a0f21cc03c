package com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile;

/**
 * Directions for saving a file: the user can (optionally) be asked what
 * file to save. If something goes wrong, the user is shown an error.
 */
public interface IFileSaveDirections {

	/**
	 * The user can be asked what file to save.
	 * @param suggestion
	 * @return the filename given by the user or NULL if canceled
	 */
	public abstract String askUserForFilename(String suggestion);

	/**
	 * Called when writing fileName fails; savers catch the exception and leave reporting to this.
	 */
	public abstract void showErrorToUser(String fileName, Exception e);

}
