package com.lorrotor.yan.core.model;

/**
 * A feature that another feature includes.
 */
public interface IIncludedFeature {

	String getId();
}
