/*
 * Preference keys as string constants; PreferenceInitializer implements this interface so it can
 * use them unqualified when setting defaults. SCHEDULE_SHOW_DEPENDENCIES stores under the shorter
 * value SCHEDULE_SHOW_DEPENDS.
 */
package com.lorrotor.yim.ui.base;

public interface IUIPreferenceNames {

    //Workbench
    public static final String SCHEDULE_SHOW_DEPENDENCIES               = "SCHEDULE_SHOW_DEPENDS"; //$NON-NLS-1$
    public static final String MEDIUM_SHOW_FEATURE_ID                   = "MEDIUM_SHOW_FEATURE_ID"; //$NON-NLS-1$
    public static final String MEDIUM_SHOW_UPDATES_ONLY                 = "MEDIUM_SHOW_UPDATES_ONLY"; //$NON-NLS-1$
    /**
     * PreferenceInitializer sets no default for this key, nor for TARGET_SHOW_UPDATES_ONLY.
     */
    public static final String MEDIUM_HIDE_INSTALLED                    = "MEDIUM_HIDE_INSTALLED"; //$NON-NLS-1$
    public static final String MEDIUM_HIDE_SECONDARY                    = "MEDIUM_HIDE_SECONDARY"; //$NON-NLS-1$
    /**
     * Defaulted to an empty string, as are TARGET_ASK_FOR_FILTERS and
     * OPEN_PROFILE_PREVIOUS_PROFILE; the other defaulted keys are booleans except
     * P_LAST_UPDATE_CHECK, which holds milliseconds.
     */
    public static final String MEDIUM_NOTIFY_CANT_SHOW                  = "MEDIUM_NOTIFY_CANT_SHOW"; //$NON-NLS-1$
    public static final String SHOW_AUTOSELECT                          = "SHOW_AUTOSELECT"; //$NON-NLS-1$
    public static final String TARGET_ASK_FOR_FILTERS                   = "TARGET_ASK_FOR_FILTERS"; //$NON-NLS-1$
    public static final String TARGET_SHOW_UPDATES_ONLY                 = "TARGET_SHOW_UPDATES_ONLY"; //$NON-NLS-1$
    public static final String SHOW_HOWTO_OPEN_LORROTOR_FILES_DIALOG       = "SHOW_HOWTO_OPEN_LORROTOR_FILES_DIALOG"; //$NON-NLS-1$
    /**
     * Stores a string, defaulting to empty, unlike the boolean keys around it.
     */
    public static final String OPEN_PROFILE_PREVIOUS_PROFILE            = "OPEN_PROFILE_PREVIOUS_PROFILE"; //$NON-NLS-1$

    // Eclipse Platform
    public static final String P_LAST_UPDATE_CHECK                      = "P_LAST_UPDATE_CHECK"; //$NON-NLS-1$
    /**
     * Defaults to true, as does AUTO_OPEN_NOTIFY; SKIP_UPDATE_REMINDER defaults to false.
     */
    public static final String SHOW_TRIM_CONTROL                        = "SHOW_TRIM_CONTROL";
    
    public static final String AUTO_OPEN_NOTIFY                         = "AUTO_OPEN_NOTIFY";
    
    public static final String SKIP_UPDATE_REMINDER                     = "SKIP_UPDATE_REMINDER";


}
