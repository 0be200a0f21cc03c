/*
 * Collects the string keys under which the plugin stores its settings in the plugin preferences.
 * PreferenceInitializer implements this interface so it can use the keys unqualified when it
 * registers defaults.
 */
package com.lorrotor.yim.core;

/**
 * Provides identifiers for preference page entries.
 */
public interface IPreferenceNames {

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
     * The stored key is SUBSCRIPTION_USER rather than the constant's name, so changing this value
     * would stop existing settings from being found.
     */
    public static final String SUBSCRIPTION_EMAIL = "SUBSCRIPTION_USER";
    /**
     * This key holds a plain-text password only until the next start, when PreferenceInitializer
     * copies it into SUBSCRIPTION_PASSWORD_ENC and blanks it.
     */
    public static final String SUBSCRIPTION_PASSWORD = "SUBSCRIPTION_PASSWORD";
    public static final String SUBSCRIPTION_PASSWORD_ENC = "SUBSCRIPTION_PASSWORD_ENC";

    public static final String AUTOSELECT_NL1 = "AUTOSELECT_NL1";
    public static final String AUTOSELECT_NL2 = "AUTOSELECT_NL2";
    public static final String AUTOSELECT_NLBIDI = "AUTOSELECT_NLBIDI";
    public static final String AUTOSELECT_SOURCES = "AUTOSELECT_SOURCES";

    public static final String ENTERPRISE_LORROTOR_SERVER = "ENTERPRISE_LORROTOR_SERVER";
}
