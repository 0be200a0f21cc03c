package com.lorrotor.client.common.model;

/**
 * A root of the profiles tree. Each root is one instance, compared by identity.
 */
public abstract class ConfigurationProvider {

	public static final ManagedProfiles MANAGED_PROFILES = new ManagedProfiles();
	public static final MyProfiles MY_PROFILES = new MyProfiles();
	public static final PublicProfiles PUBLIC_PROFILES = new PublicProfiles();
	public static final TeamProfiles TEAM_PROFILES = new TeamProfiles();

	ConfigurationProvider() {
	}
}
