package com.lorrotor.client.common.model;

/**
 * The profiles everyone may see.
 */
public class PublicProfiles extends ConfigurationProvider {

	PublicProfiles() {
	}
}
