package com.lorrotor.model;

/**
 * A team of users: its profiles live in the team's database on the server.
 */
public interface ITeam {

	String getTeamID();

	String getName();

	String getEmail();

	int getMaxMembers();

	int getMaxProfiles();
}
