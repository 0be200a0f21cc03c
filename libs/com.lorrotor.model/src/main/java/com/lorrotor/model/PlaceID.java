package com.lorrotor.model;

/**
 * The id of a place: the server database that holds a place's slices and catalogues.
 * {@link #PLACEHOLDER} stands for the server's default place.
 */
public class PlaceID {

	public static final PlaceID PLACEHOLDER = new PlaceID("*default*"); //$NON-NLS-1$

	private final String id;

	public PlaceID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PlaceID && id.equals(((PlaceID) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
