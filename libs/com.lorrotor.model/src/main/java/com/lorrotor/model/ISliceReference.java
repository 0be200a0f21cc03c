package com.lorrotor.model;

/**
 * A slice of a place that another slice builds on.
 */
public interface ISliceReference {

	PlaceID getPlaceID();

	SliceID getSliceID();
}
