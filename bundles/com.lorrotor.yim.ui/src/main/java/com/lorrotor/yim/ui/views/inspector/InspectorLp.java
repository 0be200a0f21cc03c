/*
 * Gives labels and icons for the three kinds of inspector row. A feature entry is named from the
 * fixed id table, else from the feature reference that ModelUtil finds on the medium, else by its
 * bare id. Its icon depends on which of those groups holds the id and on whether the entry is
 * enabled. Version rows show their version string, and the feature node gets the platform folder
 * icon. Each medium lookup goes through findFeature, so one entry may be looked up several times
 * when it is labelled.
 */
package com.lorrotor.yim.ui.views.inspector;

import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.VersionedIdentifier;
import org.osgi.framework.Version;

/**
 * Icons fall into three groups: fixed Lorrotor ids, features found through ModelUtil on the medium,
 * and all others.
 */
public class InspectorLp extends LabelProvider {

	/**
	 * These feature ids have fixed display names. Being in this map also picks the Lorrotor icon
	 * before any medium lookup is made.
	 */
	private static final Map LORROTOR_FEATURES;

	static {
		LORROTOR_FEATURES = new HashMap();
		LORROTOR_FEATURES.put("com.lorrotor.distribution", UITexts.inspectorLp_distributionFeature);
		LORROTOR_FEATURES.put("com.lorrotor.yim", UITexts.inspectorLp_yimFeature);
		LORROTOR_FEATURES.put("com.lorrotor.yim.nls1", UITexts.inspectorLp_yimNls1Feature);
		LORROTOR_FEATURES.put("com.lorrotor.yim.yfes", UITexts.inspectorLp_yfesFeature);
		LORROTOR_FEATURES.put("com.lorrotor.yim.ypa", UITexts.inspectorLp_ypaFeature);
	}

	public Image getImage(final Object element) {
		Image result = null;
		if (element instanceof IFeatureListEntry) {
			IFeatureListEntry feature = (IFeatureListEntry)element;
			String id = feature.getId();
			// Checked first, so these ids keep the Lorrotor icon even when the medium also lists
			// them.
			if (LORROTOR_FEATURES.containsKey(id)) {
				result = getImageForLorrotorFeature(feature);
			} else if (isAvailableInLorrotor(id)) {
				// Features the medium knows about; the enabled state and the medium's version pick
				// the icon.
				result = getImageForDistFeature(feature);
			} else {
				result = getImageForUncontained(feature);
			}
		} else if (element instanceof VersionedIdentifier) {
			result = getImageForVersionedIdentifier();
		} else {
			// folder for nodes
			result = UIImages.getPlatformImage("IMG_OBJ_FOLDER");
		}
		return result;
	}
	
	public String getText(final Object element) {
		String result = "";
		if (element instanceof IFeatureListEntry) {
			IFeatureListEntry feature = (IFeatureListEntry)element;
			result = lookupName(feature);
		} else if (element instanceof VersionedIdentifier) {
			VersionedIdentifier vi = (VersionedIdentifier)element;
			// A version row shows only the version, because its parent row already carries the
			// feature name.
			result = vi.getVersion().toString();
		} else if (element == InspectorModel.FEATURE_NODE) {
			result = UITexts.inspectorLp_features;
		}
		return result;
	}

	private Image getImageForVersionedIdentifier() {
		return UIImages.getImage("OBJ_UNCONTAINED_FEATURE_REF");
	}

	private Image getImageForLorrotorFeature(final IFeatureListEntry feature) {
		String key = feature.isEnabled() ? "OBJ_LORROTOR_FEATURE" : "OBJ_LORROTOR_DISABLED_FEATURE";
		return UIImages.getImage(key);
	}

	private Image getImageForDistFeature(final IFeatureListEntry feature) {
		String key;
		if (feature.isEnabled()) {
			// The updatable icon appears only when the medium holds a strictly higher version.
			// Disabled entries reuse the version-row icon.
			key = areUpdatesAvailable(feature) ? "OBJ_UPDATABLE_FEATURE" : "OBJ_INSTALLED_FEATURE";
		} else {
			key = "OBJ_UNCONTAINED_FEATURE_REF";
		}
		return UIImages.getImage(key);
	}

	private Image getImageForUncontained(final IFeatureListEntry feat) {
		String key = feat.isEnabled() ? "OBJ_UNKNOWN_FEATURE" : "OBJ_UNKNOWN_DISABLED_FEATURE";
		return UIImages.getImage(key);
	}

	private boolean areUpdatesAvailable(final IFeatureListEntry feature) {
		boolean result = false;
		IFeatureReference ref = findFeature(feature.getId());
		if (ref != null) {
			try {
				// Both sides become OSGi Versions, so segments compare numerically: medium 1.10.0
				// against installed 1.9.0 compares greater and picks the updatable icon, where a
				// plain string comparison would rank 1.10.0 lower.
				Version yoVersion = new Version(ref.getVersionedIdentifier().getVersion().toString());
				Version installedVersion = new Version(feature.getVersion());
				result = yoVersion.compareTo(installedVersion) > 0;
			} catch (CoreException cex) {
				// A CoreException while reading the medium reference is logged and counts as no
				// update.
				YIMUI.getDefault().getLog().log(cex.getStatus());
			}
		}
		return result;
	}
	
	private IFeatureReference findFeature(final String featureId) {
		// Every call asks ModelUtil again; nothing is cached in this provider.
		return ModelUtil.getFeatureRefFromMedium(featureId);
	}

	/**
	 * True exactly when the medium has a reference for the id.
	 */
	private boolean isAvailableInLorrotor(final String featureId) {
		boolean result = false;
		IFeatureReference feature = findFeature(featureId);
		if (feature != null) {
			result = true;
		}
		return result;
	}

	private String lookupName(IFeatureListEntry feature) {
		String id = feature.getId();
		String result;
		if (LORROTOR_FEATURES.containsKey(id)) {
			// Fixed table names win even when the medium also lists the feature.
			result = (String) LORROTOR_FEATURES.get(id);
		} else {
			IFeatureReference ref = findFeature(id);
			// Falls back to the raw id when the medium has no reference.
			result = ref != null ? ref.getName() : id;
		}
		return result;
	}

}
