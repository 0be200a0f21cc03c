package com.lorrotor.yim.core.operation;

import com.lorrotor.model.ISlice;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.model.SliceUtil;

/**
 * Helpers of the operation manager.
 */
public class OperationManagerUtil {

	/**
	 * Determines the slice to work against in the place: the slice the user picked, if the place
	 * holds it, else the place's latest slice.
	 * 
	 * @return the slice, or {@link ISlice#UNDEFINED} if the place has none or can not be read
	 */
	public static ISlice determineSliceId(IMonsoon monsoon, PlaceID placeID) {
		ISlice selected = SliceUtil.getMatchingSlice(placeID, SliceUtil.getStickySliceID(), monsoon);
		return selected.isUndefined() ? SliceUtil.getPlace(placeID, monsoon).getLatestSlice() : selected;
	}
}
