/*
 * Works out which slice applies to a profile by reading a Place index through PlaceIO and choosing
 * from it. resolveSlice takes the update-strategy path when both the strategy and the slice ID are
 * set. Otherwise it tries the exact slice ID and falls back to the place's latest slice. Both
 * paths throw UnresolvableSliceException when the configuration cannot be read or no defined slice
 * is found. getPlace itself never throws: it logs failures and returns Place.UNDEFINED.
 */
package com.lorrotor.yim.core.model;

import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.model.persistence.PlaceIO;
import com.lorrotor.yim.core.YimPlugin;

import java.net.URI;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Preferences;

public class SliceUtil {

	public static String getPlatformVersion(final ISlice slice) {
		return slice.getSliceID().getAsPlatformVersion();
	}

	/**
	 * Static synchronized, so all Place reads through this helper run one at a time across
	 * threads. Any exception, not only I/O errors, is logged and yields Place.UNDEFINED.
	 */
	public static synchronized Place getPlace(final PlaceID placeId,
			IMonsoon monsoon) {
		Place result = Place.UNDEFINED;
		try {
			result = PlaceIO.getDefault().read(placeId, monsoon,
					new NullProgressMonitor());
		} catch (final Exception exc) {
			YimPlugin.log(
					"Could not read repository releases index from Lorrotor Monsoon server ",
					exc);
		}
		return result;
	}

	/**
	 * Nothing checks whether the preference is set; the stored string is passed straight to
	 * SliceID.
	 */
	public static SliceID getStickySliceID() {
		Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
		String key = "SELECTED_SLICE_PREF";
		String stickyVersion = prefs.getString(key);
		return new SliceID(stickyVersion);
	}

	public static ISlice getMatchingSlice(PlaceID placeId,
			SliceID candidate, IMonsoon monsoon) {
		// Returns early, without reading the Place index, when no slice is requested.
		if (candidate.isUndefined()) {
			return ISlice.UNDEFINED;
		}
		Place place = getPlace(placeId, monsoon);
		return place.getMatchingSlice(candidate);
	}

	public static ISlice resolveSliceWithUpdateStrategry(final ILorrotorProfile profile,
			final IMonsoon monsoon, boolean experimental) throws UnresolvableSliceException {
		ISlice result = null;
		ILorrotorConfiguration configuration;
		try {
			configuration = monsoon.getConfiguration();
		} catch (OfflineException e) {
			throw new UnresolvableSliceException("Can not read configuration");
		}
		URI server = configuration.getContentServerRootURI();
		LorrotorProfile.UpdateStrategy strategy= profile.getUpdateStrategy();
		SliceID sliceID = profile.getSliceID();
		PlaceID placeId = profile.getPlaceID();
		// The PLACEHOLDER place is swapped for the configured default place before the index is
		// read.
		if (PlaceID.PLACEHOLDER.equals(placeId)) {
			placeId = configuration.getDefaultPlaceId();
		}

		// Experimental slices are allowed if either the profile or the caller asks for them.
		experimental = profile.getFollowExperimental()|| experimental;

		// Read Place index from server
		Place place = getPlace(placeId, monsoon);
		result = place.getSlice(sliceID, strategy, experimental);

		// An undefined result means no slice matched the ID, strategy and experimental flag. The
		// message names the requested ID and the content server.
		if (result.isUndefined()) {
			// build error message
			String msg = "Could not find specific repository release '"
					+ sliceID + "' on server " + server;
			throw new UnresolvableSliceException(msg);
		}
		return result;
	}
	
	public static ISlice resolveSlice(final ILocalProfile profile,
			final IMonsoon monsoon, boolean experimental) throws UnresolvableSliceException {
		// If both the update strategy and the sliceID of the LorrotorProfile have been
		// set the effective strategy is used. 

		if (profile.getLorrotorProfile().getUpdateStrategy()!=null && profile.getLorrotorProfile().getSliceID()!=SliceID.UNDEFINED){
			// SliceID is compared by reference, so only the UNDEFINED constant itself counts as
			// unset. A null strategy always takes the fallback path below.
			return resolveSliceWithUpdateStrategry(profile.getLorrotorProfile(), monsoon, profile.getLorrotorProfile().getFollowExperimental() || experimental);
		}
		ILorrotorConfiguration configuration;
		try {
			configuration = monsoon.getConfiguration();
		} catch (OfflineException e) {
			throw new UnresolvableSliceException("Can not read configuration");
		}
		ISlice result = null;
		URI server = configuration.getContentServerRootURI();

		// Read Profile to get repository release details

		SliceID candidate = SliceID.UNDEFINED;
		// The default place is kept only when the profile's place ID is null. This path does not
		// check for PLACEHOLDER.
		PlaceID placeId = configuration.getDefaultPlaceId();

		try {
			candidate = profile.getLorrotorProfile().getSliceID();
			PlaceID profilePlaceID = profile.getLorrotorProfile().getPlaceID();
			placeId = profilePlaceID != null ? profilePlaceID : placeId;
		} catch (final Exception e) {
			// Any exception from the profile accessors becomes this exception, and the cause is
			// not attached.
			throw new UnresolvableSliceException(
					"Unable to get repository release information from Profile.");
		}
		ISlice preferedSlice = getMatchingSlice(placeId, candidate,
				monsoon);

		// Example: when the candidate is undefined or matches nothing, the Place index is read a
		// second time here and its latest slice is used.
		if (preferedSlice.isUndefined()) {
			// use Latest repository release
			// Read Place index from server
			Place place = getPlace(placeId, monsoon);			
			result = place.getLatestSlice();
		} else {
			result = preferedSlice;
		}

		if (result.isUndefined()) {
			// build error message
			String msg = "Could not find specific repository release '"
					+ candidate + "' on server " + server;
			throw new UnresolvableSliceException(msg);
		}
		return result;
	}

}
