/*
 * Holds the target site's feature list and derives the inspector tree's rows from it.
 * getFeatureListEntries loads the list once from TargetAnalyzer, or uses an empty array when the
 * TARGET_SITE preference fails validation, and keeps it until reset. getFeatures reduces that list
 * to one entry per id, and getVersions lists an id's entries newer than a given one. Both rescan
 * the cached list on every call, so after reset they reflect the reloaded list with no further
 * bookkeeping.
 */
package com.lorrotor.yim.ui.views.inspector;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.Validator;
import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.core.target.TargetAnalyzer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.update.core.VersionedIdentifier;
import org.osgi.framework.Version;

/**
 * Model behind the inspector tree, providing the features of the target site.
 */
public class InspectorModel {
	
	/**
	 * Identity sentinel for the single root row; the content, label and drag code compare against
	 * it with ==.
	 */
	public static final Object FEATURE_NODE = new Object();

	/**
	 * Null means not loaded yet, and reset restores that state.
	 */
	private IFeatureListEntry[] featureListEntries;

    /**
     * Returns all top level features from the target site.
     * 
     * @return array of {@link IFeatureListEntry}
     */
    public IFeatureListEntry[] getFeatures() {
        Map topLevelFeatures = new HashMap();
        IFeatureListEntry[] features = getFeatureListEntries();
        for (int i = 0; i < features.length; i++) {
			IFeatureListEntry feature = features[i];
			String id = feature.getId();
			Object mapEntry = topLevelFeatures.get(id);
			// The first entry seen for an id is stored as is; later ones go through
			// getFeatureToAdd.
			if (mapEntry == null) {
				topLevelFeatures.put(id, feature);
			} else {
				IFeatureListEntry mapFeature = (IFeatureListEntry)mapEntry;
				topLevelFeatures.put(id, getFeatureToAdd(feature, mapFeature));
			}
		}
        // The array follows HashMap order, not the order of the target list.
        Collection list = topLevelFeatures.values();
        IFeatureListEntry[] result = new IFeatureListEntry[list.size()];
        return (IFeatureListEntry[])list.toArray(result);
    }

    public String[] getFeatureIds(final ViewerFilter filter) {
    	List list = new ArrayList();
    	IFeatureListEntry[] topLevelFeatures = getFeatures();
        for (int i = 0; i < topLevelFeatures.length; i++) {
			IFeatureListEntry feature = topLevelFeatures[i];
			// The filter gets a null viewer and parent, so it must decide from the element alone.
			if (filter.select(null, null, feature)) {
				list.add(feature.getId());
			}
		}
        return (String[])list.toArray(new String[list.size()]);
    }

    public VersionedIdentifier[] getVersions(final IFeatureListEntry feature) {
    	List list = new ArrayList();
    	String id = feature.getId();
    	IFeatureListEntry[] entries = getFeatureListEntries();
    	for (int i = 0; i < entries.length; i++) {
			IFeatureListEntry entry = entries[i];
			// Example: enabled 1.0.0 and disabled 2.0.0 of one id give top-level 1.0.0, and its
			// children here are only 2.0.0; equal versions are left out.
			if (id.equals(entry.getId()) && hasNewerVersion(entry, feature)) {
				list.add(new VersionedIdentifier(id, entry.getVersion()));
			}
		}
    	VersionedIdentifier[] result = new VersionedIdentifier[list.size()];
    	return (VersionedIdentifier[])list.toArray(result);
    }

    /**
     * Clears model and reloads values on next access.
     */
	public void reset() {
		featureListEntries = null;
	}

	public Object[] getRootNodes() {
		return new Object[] {FEATURE_NODE};
	}

	public IFeatureListEntry getFeature(final VersionedIdentifier vi) {
		// Reruns getFeatures, so the answer is the same entry the tree shows for that id.
		return findTopLevelFeature(vi.getIdentifier());
	}

	private IFeatureListEntry findTopLevelFeature(final String id) {
		IFeatureListEntry result = null;
		IFeatureListEntry[] topLevelFeatures = getFeatures();
		// The loop stops at the first match; ids are already unique in the getFeatures result.
		for (int i = 0; result == null && i < topLevelFeatures.length; i++) {
			IFeatureListEntry feature = topLevelFeatures[i];
			if (id.equals(feature.getId())) {
				result = feature;
			}
		}
		return result;
	}

	private IFeatureListEntry getFeatureToAdd(final IFeatureListEntry f1, final IFeatureListEntry f2) {
		IFeatureListEntry result = f1;
		// f1 is the newly met entry and f2 the stored one. An enabled entry beats a disabled one
		// whatever the versions, and when both share an enabled state the higher version wins. On
		// a tie f1 stays, so the later entry replaces the earlier.
		if (!f1.isEnabled() && f2.isEnabled()) {
			result = f2;
		} else if (f1.isEnabled() == f2.isEnabled() && hasNewerVersion(f2, f1)) {
			result = f2;
		}
		return result;
	}

	private boolean hasNewerVersion(final IFeatureListEntry f1, final IFeatureListEntry f2) {
		boolean result;
		// Parsed as OSGi Versions, so comparison is numeric per segment and then by qualifier.
		Version ver1 = new Version(f1.getVersion());
		Version ver2 = new Version(f2.getVersion());
		if (ver1.compareTo(ver2) > 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/*
	 * Lazily loads the feature entries of the target; empty if the target site is not valid.
	 */
	protected IFeatureListEntry[] getFeatureListEntries() {
		if (featureListEntries == null) {
			// Validity is checked only while nothing is cached; a changed preference takes effect
			// after reset.
			if (isTargetOk()) {
				featureListEntries = TargetAnalyzer.getInstance().listFeatures();
			} else {
				// This empty result is cached as well, so a target that becomes valid later still
				// shows nothing until reset.
				featureListEntries = new IFeatureListEntry[0];
			}
		}
		return featureListEntries;
	}

	private boolean isTargetOk() {
		Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
		String target = prefs.getString("TARGET_SITE");
		IStatus targetSiteStatus = Validator.validateForAdd(target);
		return targetSiteStatus.isOK();
	}

}
