package com.lorrotor.client.common.model;

/**
 * The profiles the server manages for everyone.
 */
public class ManagedProfiles extends ConfigurationProvider {

	ManagedProfiles() {
	}
}
