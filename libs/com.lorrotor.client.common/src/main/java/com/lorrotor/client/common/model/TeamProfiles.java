package com.lorrotor.client.common.model;

/**
 * The profiles of the user's teams.
 */
public class TeamProfiles extends ConfigurationProvider {

	TeamProfiles() {
	}
}
