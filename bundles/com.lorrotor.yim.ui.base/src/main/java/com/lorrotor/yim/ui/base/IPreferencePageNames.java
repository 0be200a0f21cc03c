/*
 * String ids of two preference pages: the Eclipse platform's network page and a page class in
 * another bundle.
 */
package com.lorrotor.yim.ui.base;

public interface IPreferencePageNames {
    public static final String PROXY_PREFERENCE_PAGE           = "org.eclipse.ui.net.NetPreferences";
    public static final String SUBSCRIPTION_PREFERENCE_PAGE    = "com.lorrotor.yim.ui.rcp.internal.preferences.LorrotorPreferencePage";
}
