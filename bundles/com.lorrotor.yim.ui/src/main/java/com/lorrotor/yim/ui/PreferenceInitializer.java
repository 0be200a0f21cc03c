/*
 * Registers default values for the UI plugin's preferences and can return the never-show-again
 * group to them. resetNeverAgainPreferences relies on setToDefault, so it restores what
 * initializeDefaultPreferences registered.
 */
package com.lorrotor.yim.ui;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer implements IUIPreferenceNames {

	public void initializeDefaultPreferences() {
		Preferences prefs = YIMUI.getDefault().getPluginPreferences();
		prefs.setDefault(ENTERPRISE_UI, false);
		prefs.setDefault(SCHEDULE_SHOW_DEPENDENCIES, false);
		prefs.setDefault(MEDIUM_SHOW_FEATURE_ID, false);
		prefs.setDefault(MEDIUM_SHOW_FLAT_VIEW, false);
		prefs.setDefault(MEDIUM_SHOW_UPDATES_ONLY, false);
		prefs.setDefault(MEDIUM_HIDE_SECONDARY, true);
		prefs.setDefault(SEARCH_HIDE_SECONDARY, true);
		prefs.setDefault(SHOW_AUTOSELECT, true);
		prefs.setDefault(SEARCH_SORT_TYPE, 1);
		prefs.setDefault(WB_WINDOW_WIDTH, 960);
		prefs.setDefault(WB_WINDOW_HEIGHT, 560);
		// Computed each time defaults are registered, so the default moves with the clock rather
		// than being fixed.
		prefs.setDefault(P_LAST_UPDATE_CHECK, yesterdayMillis());
		prefs.setDefault(SHOW_TRIM_CONTROL, true);
		
		// never show again dialogs
		prefs.setDefault(MEDIUM_NOTIFY_CANT_SHOW, ""); //$NON-NLS-1$
		prefs.setDefault(SKIP_MEDIUM_DLG, false);
		prefs.setDefault(TARGET_ASK_FOR_FILTERS, ""); //$NON-NLS-1$
		prefs.setDefault(SKIP_UPDATE_REMINDER, false);
	}
	
	/**
	 * Static but uses the plugin instance, so YIMUI.getDefault must already return the running
	 * plugin.
	 */
	public static void resetNeverAgainPreferences() {
		Preferences prefs = YIMUI.getDefault().getPluginPreferences();
		prefs.setToDefault(MEDIUM_NOTIFY_CANT_SHOW);
		prefs.setToDefault(SKIP_MEDIUM_DLG);
		prefs.setToDefault(TARGET_ASK_FOR_FILTERS);
		prefs.setToDefault(SKIP_UPDATE_REMINDER);
	}
	
	// one day and one second before now
	private long yesterdayMillis() {
		// 86,401,000 ms is 86,400 s plus 1 s; with now at 1,000,000,000,000 the result is
		// 999,913,599,000.
		return System.currentTimeMillis() - 86401000L;
	}
}
