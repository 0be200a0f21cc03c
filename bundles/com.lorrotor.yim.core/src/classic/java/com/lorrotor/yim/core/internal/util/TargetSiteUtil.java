/*
 * Answers questions about the features on an ITargetSite, matching feature ids with equals and
 * comparing version strings through PluginVersionIdentifier.
 */
package com.lorrotor.yim.core.internal.util;

import com.lorrotor.yan.core.model.IFeature;
import com.lorrotor.yan.core.model.ITargetSite;

import org.eclipse.core.runtime.PluginVersionIdentifier;

public class TargetSiteUtil {

	public static String[] getFeatureIds(final ITargetSite model) {
		final IFeature[] features = model.getFeatures();
		final String[] result = new String[features.length];
		for (int i = 0; i < features.length; i++) {
			result[i] = features[i].getId();
		}
		return result;
	}

	public static boolean isInstalled(final String featureId,
			final ITargetSite targetSite) {
		boolean result = false;
		final String[] ids = TargetSiteUtil.getFeatureIds(targetSite);
		for (int i = 0; !result && i < ids.length; i++) {
			result = ids[i].equals(featureId);
		}
		return result;
	}

	public static boolean isUpToDate(final String featureId,
			final PluginVersionIdentifier pvi, final ITargetSite targetSite) {
		boolean result = false;
		if (TargetSiteUtil.isInstalled(featureId, targetSite)) {
			final IFeature[] features = targetSite.getFeatures();
			// Several features with the same id are checked until one is new enough. For example,
			// versions 1.0.0 and 2.0.0 checked against a required 1.5.0 give true.
			for (int i = 0; !result && i < features.length; i++) {
				if (features[i].getId().equals(featureId)) {
					final String ver = features[i].getVersion();
					if (ver != null) {
						result = new PluginVersionIdentifier(ver)
								.isGreaterOrEqualTo(pvi);
					}
					else {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
}
