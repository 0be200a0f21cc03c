package com.lorrotor.model;

import java.io.File;

/**
 * A profile bound to a .lorrotor file.
 */
public class LocalProfile implements ILocalProfile {

	private final ILorrotorProfile profile;
	private final boolean shared;
	private final String teamID;
	private File file;

	/**
	 * A local profile: the file holds the profile itself.
	 */
	public LocalProfile(ILorrotorProfile profile) {
		this(profile, false, null);
	}

	/**
	 * @param shared true if the file links to the profile in the team's database
	 */
	public LocalProfile(ILorrotorProfile profile, boolean shared, String teamID) {
		this.profile = profile;
		this.shared = shared;
		this.teamID = teamID;
	}

	@Override
	public ILorrotorProfile getLorrotorProfile() {
		return profile;
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public boolean getShared() {
		return shared;
	}

	@Override
	public String getTeamID() {
		return teamID;
	}

	/**
	 * @return the team of a shared profile on the server, or null for a local profile
	 */
	public String getSharedTeamIdForInternalMonsoon() {
		return shared ? teamID : null;
	}
}
