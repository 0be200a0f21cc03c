/*
 * Describes one slice of a place with its stage, format and the references it is made of.
 * References start with the slice's own repository and grow through addReference; comparison
 * orders slices by version, then by id text.
 */
package com.lorrotor.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A slice of a place. Slices are equal by place and slice id, and ordered by version.
 */
public class Slice implements ISlice {

	public static final Slice UNDEFINED = new Slice(PlaceID.PLACEHOLDER, SliceID.UNDEFINED, Stage.STABLE, Format.MULTI);

	private final PlaceID placeID;
	private final SliceID sliceID;
	private final Stage stage;
	private final Format format;
	private final Set<ISliceReference> references = new LinkedHashSet<ISliceReference>();

	public Slice(PlaceID placeID, SliceID sliceID, Stage stage, Format format) {
		this.placeID = placeID;
		this.sliceID = sliceID;
		this.stage = stage;
		this.format = format;
		// Seeds the references with the slice's own repository, so a fresh slice already has one
		// reference.
		references.add(new SliceSpecificSite(placeID, sliceID, "")); //$NON-NLS-1$
	}

	@Override
	public boolean isUndefined() {
		return sliceID.isUndefined();
	}

	@Override
	public SliceID getSliceID() {
		return sliceID;
	}

	@Override
	public PlaceID getPlaceId() {
		return placeID;
	}

	@Override
	public Stage getStage() {
		return stage;
	}

	@Override
	public Format getFormat() {
		return format;
	}

	@Override
	public Set<ISliceReference> getReferences() {
		return references;
	}

	public void addReference(ISliceReference reference) {
		references.add(reference);
	}

	@Override
	public int compareTo(ISlice o) {
		int result = sliceID.getVersion().compareTo(o.getSliceID().getVersion());
		// Equal versions fall back to the id text, e.g. "3.7.0" and "3.7" both parse to 3.7.0 but
		// order by string, "3.7" first.
		return result != 0 ? result : sliceID.getID().compareTo(o.getSliceID().getID());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ISlice)) return false;
		ISlice other = (ISlice) obj;
		// Accepts any ISlice, comparing slice and place ids only, so stage, format and references
		// do not affect equality.
		return sliceID.equals(other.getSliceID()) && placeID.equals(other.getPlaceId());
	}

	@Override
	public int hashCode() {
		return sliceID.hashCode() * 31 + placeID.hashCode();
	}

	@Override
	public String toString() {
		return sliceID.getID();
	}
}
