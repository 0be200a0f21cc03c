package com.lorrotor.yim.core;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer implements IPreferenceNames{

    
    @Override
    public void initializeDefaultPreferences() {
        // Defaults make an unset NAME, PASSWORD or selected slice read as an empty string.
        Preferences prefs = YimPlugin.getDefault().getPluginPreferences();

        // bind preferences to defaults
        prefs.setDefault(NAME, "");
        prefs.setDefault(PASSWORD, "");
        prefs.setDefault(SELECTED_SLICE_PREF, "");
    }
}
