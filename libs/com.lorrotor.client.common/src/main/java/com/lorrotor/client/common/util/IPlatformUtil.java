package com.lorrotor.client.common.util;

import com.lorrotor.model.ISlice;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.persistence.IMonsoon;

/**
 * What the running platform is, and the slice and place the user picked.
 */
public interface IPlatformUtil {

	void savePreferredSlice(SliceID sliceID, PlaceID placeID);

	void savePreferredSlice(ISlice slice);

	ISlice getSelectedSlice();

	PlaceID getSelectedPlace(IMonsoon monsoon);

	boolean isRunningRAP();

	/**
	 * @return true in the Lorrotor launcher
	 */
	boolean isLorrotorLauncher();

	/**
	 * @return true in the launcher and in an installation started for a profile
	 */
	boolean isLocalProfileYIM();
}
