/*
 * Answers distribution questions by asking the medium. A feature counts as available whenever
 * ModelUtil finds a reference for its id on the medium. The site is whatever MediumReader reads.
 */
package com.lorrotor.yim.core.internal.algs;

import com.lorrotor.yim.core.algs.IDistributionLiaison;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.core.util.ModelUtil;

import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;

public class DistributionLiaison implements IDistributionLiaison {

	/**
	 * @see com.lorrotor.yim.core.algs.IDistributionLiaison#isAvailable
	 */
	public boolean isAvailable(String featureId) {
		IFeatureReference ref = ModelUtil.getFeatureRefFromMedium(featureId);
		if (ref != null){
			return true;
		}
		return false;
	}

	/**
	 * @see com.lorrotor.yim.core.algs.IDistributionLiaison#getSite
	 */
	public ISite getSite() {
		return MediumReader.readSite();
	}

}
