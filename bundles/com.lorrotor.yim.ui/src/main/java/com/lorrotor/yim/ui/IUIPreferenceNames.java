/*
 * Names the keys of the UI plugin's settings in its plugin preferences; PreferenceInitializer sets
 * defaults for most and resets the never-show-again group, and ActivityInitializer reads
 * ENTERPRISE_UI.
 */
package com.lorrotor.yim.ui;

public interface IUIPreferenceNames {

	/**
	 * Defaults to false, which leaves the end-user activity enabled.
	 */
	public static final String ENTERPRISE_UI = "ENTERPRISE_UI"; //$NON-NLS-1$
	
	/**
	 * Gets no default in PreferenceInitializer, like MEDIUM_HIDE_INSTALLED, the two SCENARIO_
	 * keys, TARGET_SHOW_UPDATES_ONLY and P_HIDE_SWITCH_TO_MILESTONE.
	 */
	public static final String SHOW_WIZARD_ON_STARTUP = "SHOW_WIZARD_ON_STARTUP"; //$NON-NLS-1$

	/**
	 * The stored key is the string SCHEDULE_SHOW_DEPENDS, not the constant's name.
	 */
	public static final String SCHEDULE_SHOW_DEPENDENCIES = "SCHEDULE_SHOW_DEPENDS"; //$NON-NLS-1$
	
	public static final String MEDIUM_SHOW_FEATURE_ID = "MEDIUM_SHOW_FEATURE_ID"; //$NON-NLS-1$
	public static final String MEDIUM_SHOW_FLAT_VIEW = "MEDIUM_SHOW_FLAT_VIEW"; //$NON-NLS-1$
	public static final String MEDIUM_SHOW_UPDATES_ONLY = "MEDIUM_SHOW_UPDATES_ONLY"; //$NON-NLS-1$
	public static final String MEDIUM_HIDE_INSTALLED = "MEDIUM_HIDE_INSTALLED"; //$NON-NLS-1$
	public static final String MEDIUM_HIDE_SECONDARY = "MEDIUM_HIDE_SECONDARY"; //$NON-NLS-1$	
	public static final String MEDIUM_NOTIFY_CANT_SHOW = "MEDIUM_NOTIFY_CANT_SHOW"; //$NON-NLS-1$
	
	public static final String SCENARIO_SORT = "SCENARIO_SORT"; //$NON-NLS-1$
	public static final String SCENARIO_USER_DEFINED_ONLY = "SCENARIO_USER_DEFINED_ONLY"; //$NON-NLS-1$
	
	public static final String SEARCH_HIDE_SECONDARY = "SEARCH_HIDE_SECONDARY"; //$NON-NLS-1$
	public static final String SEARCH_SORT_TYPE = "SEARCH_SORT_TYPE"; //$NON-NLS-1$
	
	public static final String SHOW_AUTOSELECT = "SHOW_AUTOSELECT"; //$NON-NLS-1$
	
	public static final String TARGET_ASK_FOR_FILTERS = "TARGET_ASK_FOR_FILTERS"; //$NON-NLS-1$
	public static final String TARGET_SHOW_UPDATES_ONLY = "TARGET_SHOW_UPDATES_ONLY"; //$NON-NLS-1$
	
	/**
	 * Defaults are 960 by 560.
	 */
	public static final String WB_WINDOW_WIDTH = "WB_WINDOW_WIDTH"; //$NON-NLS-1$
	public static final String WB_WINDOW_HEIGHT = "WB_WINDOW_HEIGHT"; //$NON-NLS-1$
	
	/**
	 * Its default is computed by PreferenceInitializer.yesterdayMillis when defaults are set.
	 */
	public static final String P_LAST_UPDATE_CHECK = "P_LAST_UPDATE_CHECK"; //$NON-NLS-1$
	
	public static final String P_HIDE_SWITCH_TO_MILESTONE = "P_HIDE_SWITCH_TO_MILESTONE"; //$NON-NLS-1$
	
	public static final String SHOW_TRIM_CONTROL = "SHOW_TRIM_CONTROL"; //$NON-NLS-1$
	
	// never show again preferences
	public static final String SKIP_MEDIUM_DLG = "SKIP_MEDIUM_DLG"; //$NON-NLS-1$
	/**
	 * Both SKIP_ keys, with MEDIUM_NOTIFY_CANT_SHOW and TARGET_ASK_FOR_FILTERS, are reset together
	 * by resetNeverAgainPreferences.
	 */
	public static final String SKIP_UPDATE_REMINDER = "SKIP_UPDATE_REMINDER"; //$NON-NLS-1$
}
