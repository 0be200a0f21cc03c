/*
 * Reads a place through one shared instance. A placeholder id is first swapped for the configured
 * default, then the read goes to the Monsoon server.
 */
package com.lorrotor.model.persistence;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;

/**
 * Reads places with their slices from the server's places database.
 */
public class PlaceIO implements IPlaceIO {

	private static final PlaceIO DEFAULT = new PlaceIO();

	public static PlaceIO getDefault() {
		return DEFAULT;
	}

	@Override
	public Place read(PlaceID placeID, IMonsoon monsoon, IProgressMonitor monitor) throws IOException {
		if (PlaceID.PLACEHOLDER.equals(placeID)) {
			placeID = monsoon.getConfiguration().getDefaultPlaceId();
		}
		// The cast requires the passed IMonsoon to be a Monsoon; any other implementation throws
		// ClassCastException.
		return ((Monsoon) monsoon).readPlace(placeID);
	}
}
