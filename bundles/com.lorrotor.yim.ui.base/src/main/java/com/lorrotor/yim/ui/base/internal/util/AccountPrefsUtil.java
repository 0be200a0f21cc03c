package com.lorrotor.yim.ui.base.internal.util;

import com.lorrotor.yim.ui.base.UIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * UtilityClass for authentication data
 */
public final class AccountPrefsUtil {

	/**
	 * The deprecated single-key methods all use this provider, so they share one entry with
	 * getAuthenticationData(LORROTOR_ID_PROVIDER).
	 */
	private static final String LORROTOR_ID_PROVIDER = "com.lorrotor.identity.yoxoskeytoroleid";
	
    /**
     * Each identity provider has its own preference entry, named by this prefix followed by the
     * provider ID.
     */
    private static final String KEY_PREFIX = "LOGIN_DATA_";

    private AccountPrefsUtil() {
    }

    /**
     * @return the stored license key
     * @deprecated use getAuthenticationData(String) instead
     */
    @Deprecated
    public static String getLicenseKey() {
        return getPrefs().getString(KEY_PREFIX + LORROTOR_ID_PROVIDER);
    }
    
    /**
     * Returns an empty string if nothing was stored or the entry was cleared.
     */
    public static String getAuthenticationData(String identityProvider) {
        return getPrefs().getString(KEY_PREFIX + identityProvider);
    }

    /**
     * @param licenseKey store license key
     * @deprecated use saveAuthenticationData(String,String) instead
     */
    @Deprecated
    public static void saveAuthenticationData(String licenseKey) {
        // Null, empty or whitespace-only keys are ignored, so any key already stored is kept.
        if (notEmpty(licenseKey)) {
            getPrefs().setValue(KEY_PREFIX + LORROTOR_ID_PROVIDER, licenseKey);
        }
    }

    /**
     * removes stored authentication data send to this client
     * 
     * @deprecated use clearAuthenticationData(String) instead
     */
    @Deprecated
    public static void clearAuthenticationData() {
        // Clearing stores an empty string; the entry itself stays in the store.
        getPrefs().setValue(KEY_PREFIX + LORROTOR_ID_PROVIDER, "");
    }

    /**
     * Unlike the deprecated overload, this stores any value without checking for null or blank.
     */
    public static void saveAuthenticationData(String identityProvider, String loginData) {
        getPrefs().setValue(KEY_PREFIX + identityProvider, loginData);
    }

    /**
     * removes authentication data for the given identity provider
     * 
     * @param identityProvider
     */
    public static void clearAuthenticationData(String identityProvider) {
        getPrefs().setValue(KEY_PREFIX + identityProvider, "");
    }

    private static IPreferenceStore getPrefs() {
        return UIPlugin.getDefault().getPreferenceStore();
    }

    /**
     * check if not null and not empty
     * 
     * @param input string
     * @return true if string is not empty
     */
    private static boolean notEmpty(String input) {
        if (input != null && input.trim().length() > 0) {
            return true;
        }
        return false;
    }

}
