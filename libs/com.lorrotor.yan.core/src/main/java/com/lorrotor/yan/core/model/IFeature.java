package com.lorrotor.yan.core.model;

/**
 * An installed feature.
 */
public interface IFeature {

	String getId();

	/**
	 * @return the version, or null if the feature names none
	 */
	String getVersion();

	IIncludedFeature[] getIncludedFeatures();
}
