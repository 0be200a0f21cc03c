/*
 * Answers target questions from the site model that TargetAnalyzer reads. Each method calls
 * getTargetSite again instead of keeping the site. Installation and up-to-date checks go to
 * TargetSiteUtil, while the id lists are built from the site's feature entries.
 */
package com.lorrotor.yim.core.internal.algs;

import com.lorrotor.yan.core.model.IFeature;
import com.lorrotor.yan.core.model.IIncludedFeature;
import com.lorrotor.yan.core.model.ITargetSite;
import com.lorrotor.yim.core.algs.ITargetLiaison;
import com.lorrotor.yim.core.internal.util.TargetSiteUtil;
import com.lorrotor.yim.core.target.TargetAnalyzer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.PluginVersionIdentifier;

public class TargetLiaison implements ITargetLiaison {

	/**
	 * @see com.lorrotor.yim.core.algs.ITargetLiaison#isInstalled
	 */
	public boolean isInstalled(String featureId) {
		return TargetSiteUtil.isInstalled(featureId, getTargetSite());
	}

	/**
	 * @see com.lorrotor.yim.core.algs.ITargetLiaison#isUpToDate
	 */
	public boolean isUpToDate(String featureId,PluginVersionIdentifier pvi) {
		return TargetSiteUtil.isUpToDate(featureId,pvi, getTargetSite());
	}

	/**
	 * @see com.lorrotor.yim.core.algs.ITargetLiaison#getIncludedFeatures
	 */
	public String[] getIncludedFeatures(String featureId) {
		// An unknown feature id yields an empty array.
		String[] result = new String[0];
		IFeature[] features = getTargetSite().getFeatures();
		for(int i = 0; i < features.length; i++){
			// When several site features share the id, the includes of the last one are returned.
			if (featureId.equals(features[i].getId())){
				IIncludedFeature[] incs = features[i].getIncludedFeatures();
				result = new String[incs.length];
				for(int j = 0; j < incs.length; j++){
					result[j] = incs[j].getId();
				}
			}
		}
		return result;
	}

	/**
	 * @see com.lorrotor.yim.core.algs.ITargetLiaison#getInstalledFeatures
	 */
	public String[] getInstalledFeatures() {
		ITargetSite model = getTargetSite();
		// Keeps site order and any repeated ids.
		List list = new ArrayList();
		IFeature[] features = model.getFeatures();
		for(int i = 0; i < features.length; i++){
			list.add(features[i].getId());
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	private ITargetSite getTargetSite() {
		// Called on every query, so getDirectIncluders in the dependency search requests the site
		// once for the installed list and once more for each installed feature.
		return TargetAnalyzer.getInstance().readTargetSite();
	}

}
