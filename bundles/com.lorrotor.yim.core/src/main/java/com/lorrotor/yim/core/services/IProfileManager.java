package com.lorrotor.yim.core.services;

import com.lorrotor.client.common.services.IConfigurationProvider;
import com.lorrotor.model.ITeam;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.core.profile.IProfileListener;
import com.lorrotor.yim.core.profile.ProfileLimitExceededException;

import java.io.IOException;

/**
 * IProfileManager manages a list of {@link ILorrotorProfile}s
 */
public interface IProfileManager extends IConfigurationProvider {
	/**
	 * @param listener to be notified when profile information is changed
	 */
	public void addProfileListener(IProfileListener listener);

	/**
	 * @param listener to be removed
	 */
	public void removeProfileListener(IProfileListener listener);

	/**
	 * creates the given profile on the back end
	 * 
	 * @param profile profile to be created
	 * @throws IOException if something goes wrong at the back end
	 * @throws ProfileLimitExceededException if the user account has no 
	 * more free space to hold another profile
	 */
	public void createProfile(ILorrotorProfile profile) throws IOException, ProfileLimitExceededException;
	
	/**
	 * updates an existing profile via the given one
	 * 
	 * @param profile template profile to replace existing one
	 * @return the updated profile
	 * @throws IOException if this fails on the back end
	 */
	public ILorrotorProfile updateProfile(ILorrotorProfile profile) throws IOException;
	
	/**
	 * deletes the given profile
	 */
	public void deleteProfile(ILorrotorProfile profile) throws IOException;

	/**
	 * @return the list of profiles that are created and owned by the user
	 */
	public ILorrotorProfile[] getMyProfiles();

	/**
	 * @return all public profiles
	 */
	public ILorrotorProfile[] getPublicProfiles();
	
	/**
	 * Teams listed here are the values to pass to getTeamProfiles(ITeam) to list each team's
	 * profiles.
	 */
	public ITeam[] getTeams();

	/**
	 * @return the list of public profiles that are created and owned by the given team
	 */
	public ILorrotorProfile[] getTeamProfiles(ITeam team);

	/**
	 * @return the list of public profiles that are created and owned by the groups that i am myself a member
	 */
	public ILorrotorProfile[] getMyGroupProfiles();

}
