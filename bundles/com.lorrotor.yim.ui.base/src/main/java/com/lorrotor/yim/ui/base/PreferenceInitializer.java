/*
 * Registers default values for the IUIPreferenceNames keys in the UI plugin's preference store; a
 * default applies only where no value has been stored.
 */
package com.lorrotor.yim.ui.base;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer
implements IUIPreferenceNames {

    @Override
    public void initializeDefaultPreferences() {

        Preferences prefs = UIPlugin.getDefault().getPluginPreferences();

        //Subscription
        prefs.setDefault(SCHEDULE_SHOW_DEPENDENCIES, false);

        //Workbench
        prefs.setDefault(MEDIUM_SHOW_FEATURE_ID, false);
        prefs.setDefault(MEDIUM_SHOW_UPDATES_ONLY, false);
        prefs.setDefault(MEDIUM_HIDE_SECONDARY, true);
        prefs.setDefault(SHOW_AUTOSELECT, false);

        // Eclipse Platform preferences
        // Default the last update check to yesterday
        prefs.setDefault(IUIPreferenceNames.P_LAST_UPDATE_CHECK, yesterdayMillis());

        // Show the trim control by default
        prefs.setDefault(IUIPreferenceNames.SHOW_TRIM_CONTROL, true);

		// These three string-valued keys default to empty rather than to a boolean.
		prefs.setDefault(MEDIUM_NOTIFY_CANT_SHOW, ""); //$NON-NLS-1$
        prefs.setDefault(TARGET_ASK_FOR_FILTERS, ""); //$NON-NLS-1$
        prefs.setDefault(SKIP_UPDATE_REMINDER, false);
        
        prefs.setDefault(AUTO_OPEN_NOTIFY, true);
        prefs.setDefault(SHOW_HOWTO_OPEN_LORROTOR_FILES_DIALOG, true);
        prefs.setDefault(OPEN_PROFILE_PREVIOUS_PROFILE, ""); //$NON-NLS-1$
    }


	/**
	 * Computed on each call, so the default depends on when initialization runs: 86401000 ms is
	 * 86,400,000 ms for a day plus 1,000 ms, giving one day and one second before now.
	 */
	private long yesterdayMillis() {

		return System.currentTimeMillis() - 86401000; //24 hours + 1 second
	}
}
