package com.lorrotor.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.osgi.framework.Version;

/**
 * A place: a named set of slices. {@link #UNDEFINED} is the empty place.
 */
public class Place {

	public static final Place UNDEFINED = new Place();

	private PlaceID placeID = PlaceID.PLACEHOLDER;
	private String name;
	private final List<ISlice> slices = new ArrayList<ISlice>();

	public PlaceID getPlaceID() {
		return placeID;
	}

	public void setPlaceID(PlaceID placeID) {
		this.placeID = placeID;
	}

	public String getName() {
		return name != null ? name : placeID.getID();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void add(ISlice slice) {
		slices.add(slice);
	}

	public void addAll(Collection<? extends ISlice> toAdd) {
		slices.addAll(toAdd);
	}

	public Collection<ISlice> getSlices() {
		return slices;
	}

	public boolean isEmpty() {
		return slices.isEmpty();
	}

	public boolean contains(SliceID sliceID) {
		return !getMatchingSlice(sliceID).isUndefined();
	}

	/**
	 * @return the slice with exactly this id, or {@link ISlice#UNDEFINED}
	 */
	public ISlice getMatchingSlice(SliceID sliceID) {
		for (ISlice each : slices) {
			if (each.getSliceID().equals(sliceID)) return each;
		}
		return ISlice.UNDEFINED;
	}

	/**
	 * @return the newest stable slice, the newest slice if none is stable, or
	 *         {@link ISlice#UNDEFINED} for an empty place
	 */
	public ISlice getLatestSlice() {
		ISlice result = latest(null, 0, false);
		return result.isUndefined() ? latest(null, 0, true) : result;
	}

	/**
	 * Picks the slice that a profile on the given slice gets under the update strategy: STICKY the
	 * slice itself, CRITICAL the newest of the same major.minor.micro, SERVICE of the same
	 * major.minor, MINOR of the same major, MAJOR and ALL the newest of all. Unstable slices count
	 * only when experimental ones are followed. An undefined slice id gets the newest slice.
	 * 
	 * @return the slice, or {@link ISlice#UNDEFINED} if none fits
	 */
	public ISlice getSlice(SliceID sliceID, LorrotorProfile.UpdateStrategy strategy, boolean experimental) {
		if (sliceID == null || sliceID.isUndefined()) {
			return experimental ? latest(null, 0, true) : getLatestSlice();
		}
		if (strategy == null || strategy == LorrotorProfile.UpdateStrategy.STICKY) {
			return getMatchingSlice(sliceID);
		}
		Version version = sliceID.getVersion();
		int parts;
		switch (strategy) {
		case CRITICAL:
			parts = 3;
			break;
		case SERVICE:
			parts = 2;
			break;
		case MINOR:
			parts = 1;
			break;
		default:
			parts = 0;
		}
		return latest(version, parts, experimental);
	}

	/**
	 * @return the newest slice whose first <code>parts</code> version parts are those of
	 *         <code>sameAs</code>
	 */
	private ISlice latest(Version sameAs, int parts, boolean experimental) {
		ISlice result = ISlice.UNDEFINED;
		for (ISlice each : slices) {
			if (!experimental && each.getStage() == ISlice.Stage.UNSTABLE) continue;
			if (parts > 0 && !samePrefix(each.getSliceID().getVersion(), sameAs, parts)) continue;
			if (result.isUndefined() || each.compareTo(result) > 0) result = each;
		}
		return result;
	}

	private static boolean samePrefix(Version a, Version b, int parts) {
		return a.getMajor() == b.getMajor() && (parts < 2 || a.getMinor() == b.getMinor()) && (parts < 3 || a.getMicro() == b.getMicro());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Place && placeID.equals(((Place) obj).placeID);
	}

	@Override
	public int hashCode() {
		return placeID.hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
