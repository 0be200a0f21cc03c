/*
 * Checks how SliceUtil picks the slice a profile installs from, given the profile's slice id and
 * update strategy and the places the server lists. A profile with the default place and one of two
 * slices, 4.30 and 4.31, is resolved under several strategies, and an unknown slice or an
 * unreachable server must raise UnresolvableSliceException. The profile helper builds a minimal
 * profile with only a slice id and a strategy.
 */
package com.lorrotor.tests.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrotor.model.LocalProfile;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.tests.Servers;
import com.lorrotor.yim.core.model.SliceUtil;
import com.lorrotor.yim.core.model.UnresolvableSliceException;

/**
 * Which slice of the server's place a profile installs from.
 */
class SliceTest {

	/**
	 * A Monsoon client for the test server, whose eclipse place holds slices 4.30.0.20231201 and
	 * 4.31.0.20240301.
	 */
	private final IMonsoon monsoon = Servers.newMonsoon();

	private static LorrotorProfile profile(String slice, LorrotorProfile.UpdateStrategy strategy) {
		LorrotorProfile result = new LorrotorProfile("p");
		result.setSliceID(new SliceID(slice));
		result.setUpdateStrategy(strategy);
		return result;
	}

	@Test
	void followsTheUpdateStrategyInTheDefaultPlace() throws Exception {
		// CRITICAL keeps the profile on its own slice, 4.30.0.20231201.
		assertEquals("4.30.0.20231201", SliceUtil.resolveSliceWithUpdateStrategry(profile("4.30.0.20231201", LorrotorProfile.UpdateStrategy.CRITICAL), monsoon, false).getSliceID().getID());
		// MINOR moves the same profile on to the newer 4.31.0.20240301.
		assertEquals("4.31.0.20240301", SliceUtil.resolveSliceWithUpdateStrategry(profile("4.30.0.20231201", LorrotorProfile.UpdateStrategy.MINOR), monsoon, false).getSliceID().getID());
		// STICKY resolves within the default place, eclipse, since the profile names no place.
		assertEquals(new PlaceID("eclipse"), SliceUtil.resolveSliceWithUpdateStrategry(profile("4.30.0.20231201", LorrotorProfile.UpdateStrategy.STICKY), monsoon, false).getPlaceId());
		// Slice 4.29.0.20230601 is not on the server, so even STICKY cannot resolve it, and the
		// message names the missing slice.
		UnresolvableSliceException gone = assertThrows(UnresolvableSliceException.class,
				() -> SliceUtil.resolveSliceWithUpdateStrategry(profile("4.29.0.20230601", LorrotorProfile.UpdateStrategy.STICKY), monsoon, false));
		assertTrue(gone.getMessage().contains("4.29.0.20230601"), gone.getMessage());
		// Port 9 on localhost has no server to answer here, so resolution fails with the same
		// exception rather than a connection error.
		assertThrows(UnresolvableSliceException.class,
				() -> SliceUtil.resolveSliceWithUpdateStrategry(profile("4.30.0.20231201", LorrotorProfile.UpdateStrategy.ALL), new Monsoon(java.net.URI.create("http://localhost:9/"), null, "tests"), false));
	}

	@Test
	void aLocalProfileWithoutSliceGetsThePlacesLatestSlice() throws Exception {
		// An empty slice id and no update strategy: a local profile without a slice gets the
		// place's newest slice.
		LorrotorProfile withoutSlice = profile("", null);
		assertEquals("4.31.0.20240301", SliceUtil.resolveSlice(new LocalProfile(withoutSlice), monsoon, false).getSliceID().getID());
		// The eclipse place has two slices, the newest being 4.31.0.20240301.
		assertEquals(SliceUtil.getPlace(new PlaceID("eclipse"), monsoon).getSlices().size(), 2);
		// An unknown place gives an empty result rather than an exception.
		assertTrue(SliceUtil.getPlace(new PlaceID("nowhere"), monsoon).isEmpty());
	}
}
