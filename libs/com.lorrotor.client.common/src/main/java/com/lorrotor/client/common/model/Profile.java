/*
 * Wraps one model profile, built by the profile factory in the constructor, and answers each
 * IScenario call by delegating to it.
 */
package com.lorrotor.client.common.model;

import java.util.List;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.LorrotorProfileFactory;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.User;
import com.lorrotor.model.services.ILoginManager;

/**
 * A new profile made in the provisioning wizard.
 */
public class Profile implements IScenario {

	private final LorrotorProfile profile;

	public Profile(String name, String description, String owner, String folder, SliceID sliceID, PlaceID placeID, String userId, LorrotorProfile.Type type, List<String> features) {
		// The first factory argument is null and the boolean is false. A null owner falls back to
		// userId, so owner "x" with user "u" gives "x", and a null owner gives "u". The cast
		// throws ClassCastException if the factory returns another type.
		profile = (LorrotorProfile) LorrotorProfileFactory.createProfile(null, name, description, folder, sliceID, placeID, owner != null ? owner : userId, type, false, features);
	}

	@Override
	public String getId() {
		return profile.getId();
	}

	@Override
	public String getName() {
		return profile.getName();
	}

	@Override
	public String getOwner() {
		return profile.getOwner();
	}

	@Override
	public String getDescription() {
		return profile.getDescription();
	}

	@Override
	public String getFolder() {
		return profile.getFolder();
	}

	@Override
	public List<String> getComponents() {
		// Component ids come straight from the wrapped profile's list.
		return profile.getComponentIDs();
	}

	@Override
	public boolean getFollowExperimental() {
		return profile.getFollowExperimental();
	}

	@Override
	public SliceID getSlice() {
		return profile.getSliceID();
	}

	@Override
	public LorrotorProfile.Type getProfileType() {
		return profile.getType();
	}

	@Override
	public boolean isUserDefined(ILoginManager loginManager) {
		return profile.isUserDefined(loginManager);
	}

	@Override
	public boolean isUserDefined(User user) {
		return profile.isUserDefined(user);
	}

	@Override
	public ILorrotorProfile getLorrotorProfile() {
		// Returns the wrapped instance itself, the same object every getter reads.
		return profile;
	}

	@Override
	public List<ILorrotorProfileConfiguration> getRawConfiguration() {
		// The raw configuration is the wrapped profile's configuration list.
		return profile.getConfigurations();
	}
}
