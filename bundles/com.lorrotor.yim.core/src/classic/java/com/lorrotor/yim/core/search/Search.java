/*
 * Finds feature references on the medium whose name, and optionally description or identifier,
 * contains the search text, ignoring case. runSearch reads the distribution and walks each
 * top-level group. search checks a group's own grouped features, then recurses through
 * searchSubGroups, so the group tree is visited depth first and every match goes into one shared
 * list. Each feature id is resolved to a reference through ModelUtil before matching, and a null
 * reference never matches.
 */
package com.lorrotor.yim.core.search;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.IDistribution;
import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.model.IGroupedFeature;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.core.util.ModelUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.IURLEntry;

public class Search {

	public static IFeatureReference[] runSearch(SearchInfo info) {
		List list = new ArrayList();
		// A null info, or null or empty search text, skips reading the medium entirely and yields
		// an empty array.
		if (info != null && info.getSearchText() != null && info.getSearchText().length() > 0) {
			IDistribution dist = MediumReader.readDistribution();
			if (dist != null) {
				IGroup[] groups = dist.getGroups();
				for (int i = 0; i < groups.length; i++) {
					search(groups[i], info, list);
				}
			}
		}
		int size = list.size();
		return (IFeatureReference[])list.toArray(new IFeatureReference[size]);
	}

	private static void search(IGroup group, SearchInfo info, List list) {
		IGroupedFeature[] features = group.getGroupedFeatures();
		for (int i = 0; i < features.length; i++) {
			String featureId = features[i].getId();
			IFeatureReference ref = ModelUtil.getFeatureRefFromMedium(featureId);
			// The name test runs first and the optional tests short-circuit, so a name hit avoids
			// loading the feature for its description. A feature listed under several groups is
			// added once per occurrence.
			if (matches(ref, info.getSearchText()) || (info.isInDescriptions() && matchesDescription(ref, info.getSearchText()))
							|| (info.isInIds() && matchesId(ref, info.getSearchText()))) list.add(ref);
		}
		searchSubGroups(group, info, list);
	}

	private static void searchSubGroups(IGroup group, SearchInfo info, List list) {
		IGroup[] subGroups = group.getGroups();
		for (int i = 0; i < subGroups.length; i++) {
			search(subGroups[i], info, list);
		}
	}

	private static boolean matchesDescription(IFeatureReference ref, String searchText) {
		boolean result = false;
		if (ref != null) {
			String featureDescription = "";
			try {
				IProgressMonitor mon = new NullProgressMonitor();
				IURLEntry description = ref.getFeature(mon).getDescription();
				if(description != null) featureDescription = description.getAnnotation();
			} catch (CoreException cex) {
				// A failed feature load is logged and treated as an empty description, so the
				// feature just fails this test.
				YimPlugin.log("Problem retrieving feature description.", cex);
			}
			result = containsIgnoreCase(featureDescription, searchText);
		}
		return result;
	}

	private static boolean matches(IFeatureReference ref, String searchText) {
		boolean result = false;
		if (ref != null) {
			result = containsIgnoreCase(ref.getName(), searchText);
		}
		return result;
	}

	private static boolean matchesId(IFeatureReference ref, String searchText) {
		boolean result = false;
		if (ref != null) {
			String id = "";
			try {
				id = ref.getVersionedIdentifier().getIdentifier();
			} catch (CoreException cex) {
				YimPlugin.log("Problem retrieving feature id.", cex);
			}
			result = containsIgnoreCase(id, searchText);
		}
		return result;
	}

	private static boolean containsIgnoreCase(String text, String searchText) {
		boolean result = false;
		// Example: text "Java Tools" and search "TOOL" lower to "java tools" and "tool", which is
		// found at index 5, so the result is true.
		if (text != null && searchText != null) result = (text.toLowerCase().indexOf(searchText.toLowerCase()) != -1);
		return result;
	}
}
