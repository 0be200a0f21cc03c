/*
 * Implements the platform utility with plugin preferences and runtime checks. Slice and place
 * selections are stored as string ids under two preference keys, with an empty string meaning
 * none, and are saved only when the preferences report a change. Reads turn a stored slice id into
 * a slice of the operation manager's current place, and a stored place id into a verified place,
 * falling back to the default place.
 */
package com.lorrotor.yim.core.util;

import com.lorrotor.client.common.util.IPlatformUtil;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.model.persistence.PlaceIO;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.SliceUtil;
import com.lorrotor.yim.core.profile.ProvisioningUtil;
import com.lorrotor.yim.core.services.IOperationManager;

import java.io.IOException;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;

public class PlatformUtilImpl implements IPlatformUtil {
	private static final String RAP_BUNDLE = "org.eclipse.rap.rwt";

	private static final String LAUNCHER_PRODUCT_ID = "com.lorrotor.yim.ui.launcher.product";

	private final Preferences prefs;

	public PlatformUtilImpl(Preferences preferences) {
		this.prefs = preferences;
	}
	
	@Override
	public void savePreferredSlice(SliceID sliceID, PlaceID placeID) {
		// A null or undefined slice id is stored as an empty string.
		if (sliceID != null && !sliceID.isUndefined())
			this.prefs.setValue("SELECTED_SLICE_PREF", sliceID.getID());
		else
			this.prefs.setValue("SELECTED_SLICE_PREF", "");
		if (placeID == null)
			this.prefs.setValue("SELECTED_PLACE_PREF", "");
		else {
			this.prefs.setValue("SELECTED_PLACE_PREF", placeID.getID());
		}

		// Writes the preferences only when a value actually changed.
		if (this.prefs.needsSaving())
			YimPlugin.getDefault().savePluginPreferences();
	}
	
	@Override
	public void savePreferredSlice(ISlice slice) {
		String asString;
		if (slice.isUndefined())
			asString = "";
		else
			asString = slice.getSliceID().getID();

		this.prefs.setValue("SELECTED_SLICE_PREF", asString);
		// Unlike the other overload, the place is always taken from the slice, even when the slice
		// is undefined.
		this.prefs.setValue("SELECTED_PLACE_PREF", slice.getPlaceId().getID());

		if (this.prefs.needsSaving())
			YimPlugin.getDefault().savePluginPreferences();
	}

	@Override
	public ISlice getSelectedSlice() {
		SliceID pref = getSlicePreference();
		if (pref.isUndefined())
			return ISlice.UNDEFINED;

		// The lookup uses the operation manager's current place, not the stored place preference.
		return findInstance(pref);
	}

	private SliceID getSlicePreference() {
		return new SliceID(this.prefs.getString("SELECTED_SLICE_PREF"));
	}

	@Override
	public PlaceID getSelectedPlace(IMonsoon monsoon) {
		PlaceID fallback;
		try {
			// if there is no explicitly selected place, use the default place
			fallback = monsoon.getConfiguration().getDefaultPlaceId();
		} catch (OfflineException e) {
			// Offline, the default place cannot be read, so the stored preference is never
			// consulted.
			return PlaceID.PLACEHOLDER;
		}

		String value = this.prefs.getString("SELECTED_PLACE_PREF");
		// fall back to default place
		if (("".equals(value)) || PlaceID.PLACEHOLDER.getID().equals(value))
			return fallback;

		PlaceID candidate = new PlaceID(value);
		try {
			// Reading the place checks that the stored id still exists; on an IOException the
			// default place is used instead.
			PlaceIO.getDefault().read(candidate, monsoon, new NullProgressMonitor());
			return candidate;
		} catch (IOException e) {
			return fallback;
		}
	}

	protected ISlice findInstance(SliceID sliceID) {
		IOperationManager oma = YimPlugin.getOperationManager();
		IMonsoon monsoon = oma.getMonsoon();
		PlaceID placeId = oma.getPlace();
		Place repo = SliceUtil.getPlace(placeId, monsoon);

		return repo.getMatchingSlice(sliceID);
	}
	
	@Override
	public boolean isRunningRAP() {
		if (Platform.getBundle(RAP_BUNDLE) != null) 
			return true;
		return false;
	}

	@Override
	public boolean isLorrotorLauncher() {
		IProduct product = Platform.getProduct();
		if (product != null && LAUNCHER_PRODUCT_ID.equals(product.getId()))
			return true;
		return false;
	}

	@Override
	public boolean isLocalProfileYIM() {
		// RAP is checked first, so a RAP runtime never counts as local-profile YIM, even with a
		// profile property set.
		if (isRunningRAP())
			return false;

		if (isLorrotorLauncher() || ProvisioningUtil.hasLocalProfile())
			return true;
		return false;
	}
}
