package com.lorrotor.client.common.model;

/**
 * The profiles of the logged in user.
 */
public class MyProfiles extends ConfigurationProvider {

	MyProfiles() {
	}
}
