package com.lorrotor.yan.core.model;

/**
 * The features installed in an Eclipse installation.
 */
public interface ITargetSite {

	IFeature[] getFeatures();
}
