/*
 * Builds one place "p" with five stable slices and one unstable slice. It checks which slice
 * getSlice yields from a start slice under each update strategy, how the experimental flag opens
 * unstable slices, and that absent slices come back undefined.
 */
package com.lorrotor.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrotor.model.LorrotorProfile.UpdateStrategy;

/**
 * Which slice of a place a profile on a slice gets.
 */
class PlaceTest {

	private final Place place = new Place();

	PlaceTest() {
		PlaceID id = new PlaceID("p");
		// The fourth part tells builds of one version apart: 1.0.0.a and 1.0.0.b share 1.0.0.
		for (String each : new String[] { "1.0.0.a", "1.0.0.b", "1.0.1.a", "1.1.0.a", "2.0.0.a" }) {
			place.add(new Slice(id, new SliceID(each), ISlice.Stage.STABLE, ISlice.Format.MULTI));
		}
		place.add(new Slice(id, new SliceID("2.1.0.a"), ISlice.Stage.UNSTABLE, ISlice.Format.MULTI));
	}

	private String slice(String from, UpdateStrategy strategy, boolean experimental) {
		return place.getSlice(new SliceID(from), strategy, experimental).getSliceID().getID();
	}

	@Test
	void eachStrategyKeepsItsPartOfTheVersion() {
		assertEquals("1.0.0.a", slice("1.0.0.a", UpdateStrategy.STICKY, false));
		// From 1.0.0.a the expected results widen step by step: CRITICAL keeps 1.0.0 and gets b,
		// SERVICE keeps 1.0 and gets 1.0.1.a, MINOR keeps 1 and gets 1.1.0.a.
		assertEquals("1.0.0.b", slice("1.0.0.a", UpdateStrategy.CRITICAL, false));
		assertEquals("1.0.1.a", slice("1.0.0.a", UpdateStrategy.SERVICE, false));
		assertEquals("1.1.0.a", slice("1.0.0.a", UpdateStrategy.MINOR, false));
		assertEquals("2.0.0.a", slice("1.0.0.a", UpdateStrategy.MAJOR, false));
		assertEquals("2.0.0.a", slice("1.0.0.a", UpdateStrategy.ALL, false));
	}

	@Test
	void unstableSlicesCountOnlyForExperimentalProfiles() {
		assertEquals("2.1.0.a", slice("1.0.0.a", UpdateStrategy.ALL, true));
		// The latest slice skips the unstable 2.1.0.a and ends at 2.0.0.a.
		assertEquals("2.0.0.a", place.getLatestSlice().getSliceID().getID());
		// A non-experimental profile already on the unstable slice stays there under STICKY.
		assertEquals("2.1.0.a", slice("2.1.0.a", UpdateStrategy.STICKY, false));
		// An empty start id under an experimental profile still reaches the newest slice, 2.1.0.a.
		assertEquals("2.1.0.a", slice("", UpdateStrategy.CRITICAL, true));
	}

	@Test
	void aMissingSliceIsUndefined() {
		assertTrue(place.getSlice(new SliceID("3.0.0.a"), UpdateStrategy.CRITICAL, false).isUndefined());
		// "1.5.0" has only three parts and matches no slice, so even STICKY yields undefined.
		assertTrue(place.getSlice(new SliceID("1.5.0"), UpdateStrategy.STICKY, false).isUndefined());
		assertTrue(Place.UNDEFINED.getLatestSlice().isUndefined());
	}
}
