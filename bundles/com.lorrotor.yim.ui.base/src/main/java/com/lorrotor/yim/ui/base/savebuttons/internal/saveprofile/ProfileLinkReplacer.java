package com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile;

import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorProfile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ProfileLinkReplacer {
	private String id;
	private final ILorrotorProfile newData;
	private final Shell parent;

	public ProfileLinkReplacer(ILocalProfile origin, ILorrotorProfile newData, Shell parent) {
		this.newData = newData;
		this.parent = parent;
		// Read at construction, so origin and its Lorrotor profile must be non-null here.
		id = origin.getLorrotorProfile().getId();		
	}

	/**
	 * Never throws; any failure ends in an error dialog on parent.
	 */
	public void save() {
		try {
			// replacing shared profiles is not supported yet
			throw new UnsupportedOperationException();
		} catch (Exception e) {
			MessageDialog.openError(
				parent,
				"Could not save profile",
				"The profile could not be saved. " +
				"Are you allowed to write this profile?");
		}
	}
}
