package com.lorrotor.model;

import java.util.Set;

/**
 * A slice: one release of a place's catalogue, named by a version.
 */
public interface ISlice extends Comparable<ISlice> {

	/** How far a slice is released. */
	enum Stage {
		UNSTABLE, STABLE
	}

	/**
	 * How a slice's repositories are given: MULTI slices name a site per component, a SINGLE slice
	 * has one repository per slice reference.
	 */
	enum Format {
		MULTI, SINGLE
	}

	ISlice UNDEFINED = Slice.UNDEFINED;

	boolean isUndefined();

	SliceID getSliceID();

	PlaceID getPlaceId();

	Stage getStage();

	Format getFormat();

	/**
	 * @return the slices this slice consists of, itself included
	 */
	Set<ISliceReference> getReferences();
}
