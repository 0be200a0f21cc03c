package com.lorrotor.yim.core.internal.util.comm;

/**
 * Constants for query parameter names to ask for
 * feature briefings
 */
public class BriefingQueryParams {

	public static final String PARAM_FEATURE_VERSION= "featureVersion";
	public static final String PARAM_DIST_VERSION= "distVersion";
	public static final String PARAM_FEATURE_ID= "featureId";
	public static final String PARAM_LOCALE= "locale";
	public static final String PARAM_PLATFORM= "platform";

}
