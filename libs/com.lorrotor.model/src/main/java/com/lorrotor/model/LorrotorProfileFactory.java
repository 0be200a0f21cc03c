package com.lorrotor.model;

import java.util.List;

import org.osgi.framework.Version;

/**
 * Creates profiles.
 */
public class LorrotorProfileFactory {

	/**
	 * @return a profile with the given data whose components are the given feature ids, of any
	 *         version
	 */
	public static ILorrotorProfile createProfile(String id, String name, String description, String folder, SliceID sliceID, PlaceID placeID, String owner, LorrotorProfile.Type type,
			boolean p2UIEnabled, List<String> featureIds) {
		LorrotorProfile result = new LorrotorProfile(id);
		result.setName(name);
		result.setDescription(description);
		result.setFolder(folder);
		result.setSliceID(sliceID);
		result.setPlaceID(placeID);
		result.setOwner(owner);
		result.setType(type);
		result.setP2UIEnabled(p2UIEnabled);
		for (String each : featureIds) {
			result.addComponent(new LorrotorInstallable(each, Version.emptyVersion));
		}
		return result;
	}
}
