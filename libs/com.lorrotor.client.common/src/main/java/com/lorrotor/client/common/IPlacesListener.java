package com.lorrotor.client.common;

/**
 * Told when places are added or removed.
 */
public interface IPlacesListener {

	void placesChanged();
}
