package com.lorrotor.model;

/**
 * The configuration one provisioning contribution keeps in a profile: its id and its text.
 */
public interface ILorrotorProfileConfiguration {

	String getId();

	String getConfiguration();

	/**
	 * @return true if the configuration has no text
	 */
	boolean isEmpty();
}
