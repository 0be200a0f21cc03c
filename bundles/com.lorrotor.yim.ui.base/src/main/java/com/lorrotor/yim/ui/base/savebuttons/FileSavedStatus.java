package com.lorrotor.yim.ui.base.savebuttons;

import java.io.File;

/**
 * Object passed as return value of file saving operations.
 * This has the following advantages over returning a File or null:
 * <ul>
 * <li>The caller does no longer have to deal with the null return value</li>
 * <li>A non-existing file can not be returned.</li> 
 * </ul>
 */
public class FileSavedStatus {
	
	/**
	 * Null means nothing was saved; when set, it holds a file that existed at construction.
	 */
	private File file = null;

	public FileSavedStatus(File file) {
		if (!file.exists()) throw new IllegalArgumentException(
				"File does not exist: " + file.getAbsolutePath());
		this.file = file;
	}
	
	/**
	 * Use on cancel; wasSaved() then returns false.
	 */
	public FileSavedStatus() {
		// file is already null
	}
	
	public boolean wasSaved() {
		if (file != null)
			return true;
		else
			return false;
	}
	
	public File getLocation() {
		if (!wasSaved()) throw new IllegalStateException("No file was saved");
		return file;
	}

}
