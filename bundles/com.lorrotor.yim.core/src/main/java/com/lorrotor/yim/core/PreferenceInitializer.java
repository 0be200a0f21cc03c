/*
 * Sets default values for the plugin's preference keys on the plugin's Preferences store and moves
 * any stored plain-text subscription password into the encrypted key. The migration step runs
 * during default initialization, so it happens each time defaults are initialized.
 */
package com.lorrotor.yim.core;

import com.lorrotor.lib.Crypt;
import com.lorrotor.yim.core.operation.OperationType;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer implements IPreferenceNames{

    
    @Override
    public void initializeDefaultPreferences() {
        Preferences prefs = YimPlugin.getDefault().getPluginPreferences();

        // bind preferences to defaults
        prefs.setDefault(NAME, "");
        prefs.setDefault(PASSWORD, "");
        prefs.setDefault(SELECTED_SLICE_PREF, "");

        // remove password with non-encrypted mechanism if applicable
        removeUnEncryptedPassword();

        prefs.setDefault(TARGET_SITE, ""); //$NON-NLS-1$
        prefs.setDefault(USE_INCLUDED_DIST, true);
        prefs.setDefault(USE_MILESTONE_STREAM, false);

        prefs.setDefault(USE_PROXY, false);
        prefs.setDefault(PROXY_HOST, ""); //$NON-NLS-1$
        prefs.setDefault(PROXY_PORT, ""); //$NON-NLS-1$
        prefs.setDefault(PROXY_AUTHENTICATION, false);
        prefs.setDefault(PROXY_USER, ""); //$NON-NLS-1$
        prefs.setDefault(PROXY_PASSWORD_ENC, ""); //$NON-NLS-1$

        prefs.setDefault(NETWORK_COMMUNICATION_PERMITTED, false);

        prefs.setDefault(SUBSCRIPTION_EMAIL, ""); //$NON-NLS-1$
        prefs.setDefault(SUBSCRIPTION_PASSWORD_ENC, ""); //$NON-NLS-1$

        // The default operation type is written through OperationType itself rather than through
        // prefs.
        OperationType.writeDefault(OperationType.ADD_MORE);

        prefs.setDefault(ENTERPRISE_LORROTOR_SERVER, ""); //$NON-NLS-1$
    }

    /**
     * Reads the plain-text subscription password and, if it is not blank, encrypts it as a
     * one-element array with Crypt and stores the result under the encrypted key. In every case
     * the plain-text key is then set to empty, so later runs find nothing to migrate.
     */
    private void removeUnEncryptedPassword() {
        Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
        String oldValue = prefs.getString(SUBSCRIPTION_PASSWORD);
        // A value made only of whitespace counts as blank, so it is cleared without being
        // encrypted.
        if (oldValue != null && oldValue.trim().length() != 0) {
            String[] toEncrypt = new String[] {
                oldValue
            };
            prefs.setValue(IPreferenceNames.SUBSCRIPTION_PASSWORD_ENC, Crypt.encrypt(toEncrypt));
        }
        // The default is set to empty first, so storing empty on the next line makes the value
        // equal to its default.
        prefs.setDefault(SUBSCRIPTION_PASSWORD, ""); //$NON-NLS-1$
        prefs.setValue(SUBSCRIPTION_PASSWORD, ""); //$NON-NLS-1$
    }
}
