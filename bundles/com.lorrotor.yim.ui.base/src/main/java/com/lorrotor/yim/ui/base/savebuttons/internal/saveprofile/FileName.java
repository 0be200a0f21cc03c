package com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile;

import com.lorrotor.model.ILorrotorProfile;

public class FileName {

	static String suggestFileName(IFileSaveDirections directions, ILorrotorProfile data) {
		String name = data.getName();
		// An empty name gives the suggestion "ProfileName.lorrotor".
		if (name == null || name.trim().isEmpty()) name = "ProfileName"; // just in case
		// Returns null when the user cancels.
		return directions.askUserForFilename(name + ".lorrotor");
	}

}
