package com.lorrotor.yim.core.profile;

import com.lorrotor.client.common.model.UnreadableProfileException;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.Monsoon;

import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Resolves the local profile from system properties: "lorrotor.profile.file" names a profile file,
 * "lorrotor.profiles" a profile id. Whenever both are set, the file always wins.
 */
public class ProvisioningUtil {
	private static final String PROFILES = "lorrotor.profiles";
	private static final String NAMES = "NAMES";

	/**
	 * @param monsoon
	 * @return a properties map of profile id to configuration.lorrotor, or null
	 *         if no such map exists
	 */
	public static Dictionary<String, String> getLocalProfileProperties(IMonsoon monsoon) {
		// Returns an empty dictionary when neither property is set. Returns null when the file
		// cannot be read or the id yields no profile.
		Dictionary<String, String> contentProps = new Hashtable<String, String>();
		if (getLocalProfilePath() != null) {
			File file = getLocalProfilePath().toFile();
			try {
				contentProps = fillFromLocalProfileFile(monsoon, file);
			} catch (Exception caught) {
				caught.printStackTrace();
				return null;
			}
		} else if (getLocalProfileId() != null) {
			contentProps = fillFromProfileId(monsoon, getLocalProfileId());
		}
		return contentProps;
	}

	private static Dictionary<String, String> fillFromProfileId(IMonsoon monsoon, String localProfileId) {
		ILocalProfile iLocalProfile = getProfileFromID(monsoon, localProfileId);
		if (iLocalProfile == null) {
			return null;
		}
		try {
			return fillFromLocalProfile(monsoon, iLocalProfile, localProfileId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static IPath getLocalProfilePath() {
		String fileLocation = System.getProperty("lorrotor.profile.file");
		if (fileLocation == null) {
			return null;
		}
		return new Path(fileLocation);
	}
	
	private static Dictionary<String, String> fillFromLocalProfileFile(IMonsoon monsoon, File file) throws Exception {
		ILocalProfile profile = LocalProfileFactory.read(file, monsoon);
		return fillFromLocalProfile(monsoon, profile, file.getName());
	}
	
	/**
	 * fills the dictionary with profile id, configurations.lorrotor
	 * 
	 * @param monsoon 
	 * @param profile 
	 * @param name 
	 * @return
	 * @throws Exception
	 */
	private static Dictionary<String, String> fillFromLocalProfile(IMonsoon monsoon, ILocalProfile profile, String name) throws Exception {
		// Keys written: the profile id maps to its serialized configurations, PROFILES maps to the
		// id, and NAMES maps to the given name (file name or raw id).
		Dictionary<String, String> result = new Hashtable<String, String>();
		String key = profile.getLorrotorProfile().getId();
		if (key== null) {
			// it's a profile with no content, so there's nothing to do about it
			return result;
		}
		String value = Monsoon.serialize(profile.getLorrotorProfile().getConfigurations());
		result.put(key, value);
		result.put(PROFILES, key);
		result.put(NAMES, name);
		return result;
	}

	/**
	 * @return true if JVM has local profile
	 */
	public static boolean hasLocalProfile() {
		if (getLocalProfilePath() != null) {
			return true;
		} else if (hasProfileID()) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @return the configured local Profile
	 * @throws UnreadableProfileException 
	 */
	public static ILocalProfile getLocalProfile(IMonsoon monsoon)
			throws UnreadableProfileException {
		if (getLocalProfilePath() != null) {
			File file = getLocalProfilePath().toFile();
			return LocalProfileFactory.read(file, monsoon);			
		} else if (hasProfileID()) {
			// May return null when the link cannot be created.
			return getProfileFromID(monsoon,getLocalProfileId());
		}
		// Callers should check hasLocalProfile() first, since no configured source throws here.
		throw new IllegalStateException("No LocalProfile available");
	}

	private static ILocalProfile getProfileFromID(IMonsoon monsoon,String localProfileId) {
		String teamID = null;
		String sharedProfileId = "";
		// "t1/p2" gives team "t1" and profile "p2". An id with no slash or a leading slash is used
		// whole, with a null team.
		if (localProfileId.contains("/") && !localProfileId.startsWith("/")) {
			String[] id = localProfileId.split("/", -1);
			teamID = id[0];
			sharedProfileId = id[1];
			if (sharedProfileId.length() == 0) {
				// "t1/" names no profile, so there is no link to create.
				return null;
			}
		} else {
			sharedProfileId = localProfileId;
		}
		try {
			ILocalProfile iLocalProfile = LocalProfileFactory.createLink(teamID, sharedProfileId, monsoon, new NullProgressMonitor());
			return iLocalProfile;
		} catch (UnreadableProfileException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean hasProfileID() {
		if (getLocalProfileId()!=null)
			return true;
		return false;
	}

	private static String getLocalProfileId() {
		String lorrotorProfiles = System.getProperty(PROFILES);
		return lorrotorProfiles;
	}
}
