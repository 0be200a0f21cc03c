package com.lorrotor.model;

import java.net.URI;

/**
 * A repository of one slice of a place, named by its cluster id (empty for the slice's own
 * repository). It is also the reference to that slice.
 */
public class SliceSpecificSite implements ISite, ISliceReference {

	private final PlaceID placeID;
	private final SliceID sliceID;
	private final String id;

	public SliceSpecificSite(PlaceID placeID, SliceID sliceID, String id) {
		this.placeID = placeID;
		this.sliceID = sliceID;
		this.id = id;
	}

	@Override
	public URI getURI(String template) {
		String result = template.replace("*placesdb*", placeID.getID()).replace("*slice*", sliceID.getID()); //$NON-NLS-1$ //$NON-NLS-2$
		return URI.create(result.replace("*id*", id)); //$NON-NLS-1$
	}

	@Override
	public PlaceID getPlaceID() {
		return placeID;
	}

	@Override
	public SliceID getSliceID() {
		return sliceID;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SliceSpecificSite)) return false;
		SliceSpecificSite other = (SliceSpecificSite) obj;
		return placeID.equals(other.placeID) && sliceID.equals(other.sliceID) && id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return (placeID.hashCode() * 31 + sliceID.hashCode()) * 31 + id.hashCode();
	}
}
