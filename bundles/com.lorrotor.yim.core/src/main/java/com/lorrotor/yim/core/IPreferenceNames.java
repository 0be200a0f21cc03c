/*
 * Collects the string keys for settings, grouped by topic: slice and place selection, login,
 * install operation, proxy, network permission, subscription, auto-selection and the enterprise
 * server.
 */
package com.lorrotor.yim.core;

/**
 * Preference keys; each constant's value is its own name.
 */
public interface IPreferenceNames {
	
	/**
	 * Fields without modifiers are still public, static and final, as every interface field is.
	 */
	final String SELECTED_SLICE_PREF = "SELECTED_SLICE_PREF";  
    final String SELECTED_PLACE_PREF = "SELECTED_PLACE_PREF"; 
    
	final String NAME = "NAME";
    final String PASSWORD = "PASSWORD";

    public static final String OPERATION_TYPE = "OPERATION_TYPE";
    public static final String INSTALL_MEDIUM = "INSTALL_MEDIUM";
    public static final String INSTALL_MEDIUM_ID = "INSTALL_MEDIUM_ID";
    public static final String TARGET_SITE = "TARGET_SITE";
    public static final String USE_INCLUDED_DIST = "USE_INCLUDED_DIST";
    public static final String USE_MILESTONE_STREAM = "USE_MILESTONE_STREAM";

    public static final String USE_PROXY = "USE_PROXY";
    public static final String PROXY_HOST = "PROXY_HOST";
    public static final String PROXY_PORT = "PROXY_PORT";
    public static final String PROXY_AUTHENTICATION = "PROXY_AUTHENTICATION";
    public static final String PROXY_USER = "PROXY_USER";
    public static final String PROXY_PASSWORD_ENC = "PROXY_PASSWORD_ENC";

    public static final String NETWORK_COMMUNICATION_PERMITTED = "NETWORK_COMMUNICATION_PERMITTED";

    /**
     * The key string is "SUBSCRIPTION_USER", not the constant's name, so any lookup through this
     * constant uses that string.
     */
    public static final String SUBSCRIPTION_EMAIL = "SUBSCRIPTION_USER";
    public static final String SUBSCRIPTION_PASSWORD = "SUBSCRIPTION_PASSWORD";
    /**
     * This key is separate from SUBSCRIPTION_PASSWORD, so the two can hold different values.
     */
    public static final String SUBSCRIPTION_PASSWORD_ENC = "SUBSCRIPTION_PASSWORD_ENC";

    public static final String AUTOSELECT_NL1 = "AUTOSELECT_NL1";
    public static final String AUTOSELECT_NL2 = "AUTOSELECT_NL2";
    public static final String AUTOSELECT_NLBIDI = "AUTOSELECT_NLBIDI";
    public static final String AUTOSELECT_SOURCES = "AUTOSELECT_SOURCES";

    public static final String ENTERPRISE_LORROTOR_SERVER = "ENTERPRISE_LORROTOR_SERVER";

}
