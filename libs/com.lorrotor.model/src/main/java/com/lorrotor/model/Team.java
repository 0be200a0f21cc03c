/*
 * Holds a team's description from the server as immutable fields, with the id as its identity.
 */
package com.lorrotor.model;

/**
 * A team as the server describes it. Equal by id.
 */
public class Team implements ITeam {

	private final String teamID;
	private final String name;
	private final String email;
	private final int maxMembers;
	private final int maxProfiles;

	public Team(String teamID, String name, String email, int maxMembers, int maxProfiles) {
		this.teamID = teamID;
		// A missing name falls back to the team id, so toString shows something readable.
		this.name = name == null ? teamID : name;
		this.email = email;
		this.maxMembers = maxMembers;
		this.maxProfiles = maxProfiles;
	}

	@Override
	public String getTeamID() {
		return teamID;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public int getMaxMembers() {
		return maxMembers;
	}

	@Override
	public int getMaxProfiles() {
		return maxProfiles;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal to any ITeam implementation with the same id, not only to Team instances; hashCode
		// uses the id alone to match.
		return obj instanceof ITeam && teamID.equals(((ITeam) obj).getTeamID());
	}

	@Override
	public int hashCode() {
		return teamID.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
