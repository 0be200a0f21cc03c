/*
 * Getters through which the profiles views and the wizard read a profile: its fields, slice and
 * type, ownership checks, and the underlying model profile with its raw configurations.
 */
package com.lorrotor.client.common.model;

import java.util.List;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.User;
import com.lorrotor.model.services.ILoginManager;

/**
 * A profile as the profiles views and the provisioning wizard show it.
 */
public interface IScenario {

	/**
	 * Shorthands for three of the shared provider roots, which are compared by identity.
	 */
	ConfigurationProvider PUBLIC_PROFILES = ConfigurationProvider.PUBLIC_PROFILES;
	ConfigurationProvider MANAGED_PROFILES = ConfigurationProvider.MANAGED_PROFILES;
	ConfigurationProvider MY_PROFILES = ConfigurationProvider.MY_PROFILES;

	String getId();

	String getName();

	String getOwner();

	String getDescription();

	String getFolder();

	/**
	 * @return the ids of the profile's components
	 */
	List<String> getComponents();

	boolean getFollowExperimental();

	SliceID getSlice();

	LorrotorProfile.Type getProfileType();

	/**
	 * Both overloads ask whether the profile belongs to a user, given either the login manager or
	 * the user itself.
	 */
	boolean isUserDefined(ILoginManager loginManager);

	boolean isUserDefined(User user);

	ILorrotorProfile getLorrotorProfile();

	List<ILorrotorProfileConfiguration> getRawConfiguration();
}
