/*
 * Decides whether an installable or an id names a secondary feature by testing whether the id ends
 * with one of a fixed list of suffixes. The installable form first strips a trailing
 * ".feature.group".
 */
package com.lorrotor.yim.core.util;

import com.lorrotor.model.ILorrotorInstallable;

public class SecondaryFeatureUtil {
	private static final String[] SECONDARY_FEATURE_SUFFIXES = new String[] {
			".source",
			".sources",
			".source.feature",
			".sources.feature",
			".nl",
			".nl1",
			".nls1",
			".nls2",
			".nls2a",
			".nlsBidi" };

	private SecondaryFeatureUtil() {
	}

	/**
	 * For example "x.source.feature.group" becomes "x.source", which matches ".source".
	 */
	public static boolean isSecondaryFeature(ILorrotorInstallable installable) {
		String id = installable.getId();
		String postfix = ".feature.group";
		if (id.endsWith(postfix)) {
			id = id.substring(0, id.length() - postfix.length());
		}
		return isSecondaryFeature(id);
	}

	public static boolean isSecondaryFeature(String featureId) {
		return isSecondaryFeatureMatch(featureId);
	}

	public static boolean isSecondaryFeatureMatch(String elementId) {
		boolean result = false;
		if (elementId != null) {
			// The loop stops at the first matching suffix; a null id gives false.
			for (int i = 0; !result && i < SECONDARY_FEATURE_SUFFIXES.length; i++) {
				result = elementId.endsWith(SECONDARY_FEATURE_SUFFIXES[i]);
			}
		}
		return result;
	}
}
