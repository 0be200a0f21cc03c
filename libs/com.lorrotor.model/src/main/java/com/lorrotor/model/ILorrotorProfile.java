package com.lorrotor.model;

import java.util.Collection;
import java.util.List;

/**
 * A profile: the components of an Eclipse installation, the slice they come from with its update
 * strategy, and the provisioning configurations.
 */
public interface ILorrotorProfile {

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	String getFolder();

	void setFolder(String folder);

	/**
	 * @return the id of the team whose database holds the profile, or null for a local profile
	 */
	String getTeam();

	void setTeam(String team);

	String getOwner();

	void setOwner(String owner);

	Collection<String> getTeams();

	void setTeams(Collection<String> teams);

	LorrotorProfile.Type getType();

	void setType(LorrotorProfile.Type type);

	String getRevision();

	void setRevision(String revision);

	SliceID getSliceID();

	void setSliceID(SliceID sliceID);

	PlaceID getPlaceID();

	void setPlaceID(PlaceID placeID);

	LorrotorProfile.UpdateStrategy getUpdateStrategy();

	void setUpdateStrategy(LorrotorProfile.UpdateStrategy strategy);

	boolean getFollowExperimental();

	void setFollowExperimental(boolean followExperimental);

	boolean getP2UIEnabled();

	void setP2UIEnabled(boolean enabled);

	List<ILorrotorInstallable> getComponents();

	List<String> getComponentIDs();

	void setComponents(List<ILorrotorInstallable> components);

	void addComponent(ILorrotorInstallable component);

	List<ILorrotorProfileConfiguration> getConfigurations();

	void setConfigurations(List<ILorrotorProfileConfiguration> configurations);
}
