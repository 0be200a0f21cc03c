package com.lorrotor.model.persistence;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;

/**
 * Reads places from the server.
 */
public interface IPlaceIO {

	/**
	 * @return the place with its slices
	 * @throws OfflineException if the server can not be reached and the place was never read
	 * @throws IOException if the server does not know the place
	 */
	Place read(PlaceID placeID, IMonsoon monsoon, IProgressMonitor monitor) throws IOException;
}
