/*
 * Wraps an optional FileSavedStatus, where null means nothing was saved. wasSaved checks only for
 * presence, not the wrapped status's own result, and the getter throws IllegalStateException when
 * the status is absent.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.yim.ui.base.savebuttons.FileSavedStatus;

public class SharedProfileSavedStatus {
	
	private final FileSavedStatus savedStatus;

	public SharedProfileSavedStatus(FileSavedStatus savedStatus) {
		this.savedStatus = savedStatus;
	}

	public SharedProfileSavedStatus() {
		this.savedStatus = null;
	}

	public boolean wasSaved() {
		if(savedStatus!=null) {
			return true;
		}
		return false;
	}

	public FileSavedStatus getFileSavedStatus() {
		if(!wasSaved()) {
			throw new IllegalStateException("Profile was not saved");
		}
		return savedStatus;
	}

}
