package com.lorrotor.model;

import java.io.File;

/**
 * A profile bound to a .lorrotor file: either the profile itself (local) or a link to a profile
 * in a team's database on the server (shared).
 */
public interface ILocalProfile {

	ILorrotorProfile getLorrotorProfile();

	/**
	 * @return the .lorrotor file, or null if the profile is not saved
	 */
	File getFile();

	void setFile(File file);

	/**
	 * @return true if the file links to a profile on the server
	 */
	boolean getShared();

	/**
	 * @return the team of a shared profile, else null
	 */
	String getTeamID();
}
