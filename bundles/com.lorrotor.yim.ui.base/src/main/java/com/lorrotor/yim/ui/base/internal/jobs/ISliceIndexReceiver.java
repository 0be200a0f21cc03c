package com.lorrotor.yim.ui.base.internal.jobs;

import com.lorrotor.model.Place;

/**
 * Interface to receive an index of all slices for the current place from the background.
 *
 */
public interface ISliceIndexReceiver {
	/**
	 * SlicesForUI calls this on the display thread through syncExec.
	 */
	void receive(Place slices);
}
