/*
 * Wraps scenarios so that each scenario id maps to one long-lived container object. getInstance
 * looks up a static map by id, creates a container the first time an id is seen, and in every case
 * points the container at the profile just passed. Every IScenario call except getId is forwarded
 * to that current profile, while the id is fixed at construction. Callers that fetch again with a
 * newer scenario object of the same id get the same instance, now carrying the updated data.
 */
package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.client.common.model.IScenario;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.User;
import com.lorrotor.model.LorrotorProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container class for profiles. Keeps one container per profile id and
 * delegates all calls to the most recently given profile with that id.
 */
class ProfileContainer implements IScenario {
	private IScenario profile;
	/**
	 * Shared by all callers and keyed by scenario id; this class adds entries and removes none.
	 */
	private static final Map containers = new HashMap();
	private final String id;

	private ProfileContainer(IScenario profile) {
		this.profile = profile;
		// Cached once. getInstance only reuses a container for a profile with the same id, so this
		// value stays equal to the current profile's id.
		id = profile.getId();
	}
	
	/**
	 * Example: getInstance(a1) with id "x" creates container C and stores it; a later
	 * getInstance(a2) with id "x" returns the same C, now delegating to a2. The argument must be
	 * non-null because its id is read first.
	 */
	static ProfileContainer getInstance(IScenario profile) {
		String key = profile.getId();
		ProfileContainer result = (ProfileContainer) containers.get(key);
		if((result == null)) {
			result = new ProfileContainer(profile);
			containers.put(key, result);
		}
			
		// For a new container this just reassigns the same profile; for an existing one it swaps
		// in the newest scenario object.
		result.setProfile(profile);
		return result;
	}

	private void setProfile(IScenario profile) {
		this.profile = profile;
	}

	/**
	 * @see com.lorrotor.client.common.model.IScenario#getOwner()
	 */
	public String getOwner() {
		return profile.getOwner();
	}

	/**
	 * @see com.lorrotor.client.common.model.IScenario#getDescription()
	 */
	public String getDescription() {
		return profile.getDescription();
	}

	/**
	 * @see com.lorrotor.client.common.model.IScenario#getComponents()
	 */
	public List<String> getComponents() {
		return profile.getComponents();
	}

	/**
	 * @see com.lorrotor.client.common.model.IScenario#getFolder()
	 */
	public String getFolder() {
		return profile.getFolder();
	}

	/**
	 * @see com.lorrotor.client.common.model.IScenario#getFollowExperimental()
	 */
	public boolean getFollowExperimental() {
		return profile.getFollowExperimental();
	}

	/**
	 * @see com.lorrotor.client.common.model.IScenario#getSlice()
	 */
	public SliceID getSlice() {
		return profile.getSlice();
	}

	/**
	 * @see com.lorrotor.client.common.model.IScenario#getName()
	 */
	public String getName() {
		return profile.getName();
	}

	/**
	 * @see com.lorrotor.client.common.model.IScenario#getProfileType()
	 */
	public LorrotorProfile.Type getProfileType() {
		return profile.getProfileType();
	}

	/**
	 * @see com.lorrotor.client.common.model.IScenario#isUserDefined(com.lorrotor.model.services.ILoginManager)
	 */
	public boolean isUserDefined(ILoginManager loma) {
		return profile.isUserDefined(loma);
	}

	/**
	 * @see com.lorrotor.client.common.model.IScenario#isUserDefined(com.lorrotor.model.User)
	 */
	public boolean isUserDefined(User user) {
		return profile.isUserDefined(user);
	}

	/**
	 * @see com.lorrotor.client.common.model.IScenario#getId()
	 */
	public String getId() {
		// Returns the cached id instead of delegating, so it always matches the map key.
		return id;
	}

	@Override
	public ILorrotorProfile getLorrotorProfile() {
		return profile.getLorrotorProfile();
	}

	/* (non-Javadoc)
	 * @see com.lorrotor.client.common.model.IScenario#getRawConfiguration()
	 */
	@Override
	public List<ILorrotorProfileConfiguration> getRawConfiguration() {
		return profile.getRawConfiguration();
	}
}
