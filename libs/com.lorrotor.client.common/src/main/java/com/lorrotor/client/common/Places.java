/*
 * Keeps the known places keyed by place id and tells registered listeners after each add and after
 * each remove that finds its place. Reads return a snapshot or a single lookup under the object's
 * lock. Add and remove change the map under that lock and notify only after releasing it, so a
 * listener may call the getters again. The second add first reads the place through the place
 * reader with the stored monsoon.
 */
package com.lorrotor.client.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.IPlaceIO;

/**
 * The places the user works with, read from the server through the place reader.
 */
public class Places {

	private final IPlaceIO placeIO;
	private final IMonsoon monsoon;
	/**
	 * LinkedHashMap keeps first-insertion order, and replacing a place under an existing id keeps
	 * its position.
	 */
	private final Map<PlaceID, Place> places = new LinkedHashMap<PlaceID, Place>();
	/**
	 * Copy-on-write, so a listener may be added or removed while changed() iterates.
	 */
	private final List<IPlacesListener> listeners = new CopyOnWriteArrayList<IPlacesListener>();

	public Places(IPlaceIO placeIO, IMonsoon monsoon) {
		this.placeIO = placeIO;
		this.monsoon = monsoon;
	}

	public void addListener(IPlacesListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IPlacesListener listener) {
		listeners.remove(listener);
	}

	private void changed() {
		for (IPlacesListener each : listeners) {
			each.placesChanged();
		}
	}

	public synchronized Collection<Place> getPlaces() {
		return new ArrayList<Place>(places.values());
	}

	public synchronized boolean isKnown(PlaceID placeID) {
		return places.containsKey(placeID);
	}

	/**
	 * @return the known place, or null
	 */
	public synchronized Place getPlace(PlaceID placeID) {
		return places.get(placeID);
	}

	/**
	 * Adds or replaces the place.
	 */
	public void add(Place place) {
		synchronized (this) {
			places.put(place.getPlaceID(), place);
		}
		// Runs on every add, even when an equal place only replaces itself.
		changed();
	}

	/**
	 * Reads the place from the server and adds it.
	 */
	public void add(PlaceID placeID, IProgressMonitor monitor) throws IOException {
		add(placeIO.read(placeID, monsoon, monitor));
	}

	public void remove(Object place) {
		boolean removed;
		synchronized (this) {
			// An argument that is not a Place, or whose id is unknown, leaves the map as it is,
			// and no one is notified.
			removed = place instanceof Place && places.remove(((Place) place).getPlaceID()) != null;
		}
		if (removed) changed();
	}
}
