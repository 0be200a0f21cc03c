/*
 * Gathers the string keys used to look up images, as interface constants that any class can import
 * or inherit. A key is a plain Java string, so its value, not the constant name, must match
 * wherever the image is registered or fetched. Every value here is distinct, so no two constants
 * reach the same image; new keys should keep that.
 */
package com.lorrotor.yim.ui.base;

public interface IUIImageNames {
    /**
     * Each //$NON-NLS-1$ marker tells Eclipse's externalized-strings tooling to leave that literal
     * untranslated, which keeps these keys fixed across locales.
     */
    public static final String RETRY     = "RETRY"; //$NON-NLS-1$
    /**
     * The value is NETWORK, not NETWORK_SETTINGS, so searching for the constant name as a literal
     * will not find this key.
     */
    public static final String NETWORK_SETTINGS     = "NETWORK"; //$NON-NLS-1$
    public static final String FILTER_NEWCOMERS     = "FILTER_NEWCOMERS"; //$NON-NLS-1$
    public static final String FILTER_UPDATED     	= "FILTER_UPDATED"; //$NON-NLS-1$
    public static final String FILTER_SECONDARY     = "FILTER_SECONDARY"; //$NON-NLS-1$
    public static final String FILTER_REMOVED     	= "FILTER_REMOVED"; //$NON-NLS-1$
    public static final String BROWSER_HOME     	= "BROWSER_HOME"; //$NON-NLS-1$
    /**
     * PROVISIONING_DIALOG and WIZ_PROVISIONING further down are separate keys, so they can fetch
     * different images.
     */
    public static final String PROVISIONING_DIALOG 	= "PROVISIONING_DIALOG"; //$NON-NLS-1$
    public static final String CTX_UPDATE_FEATURES	= "CTX_UPDATE_FEATURES"; //$NON-NLS-1$
    public static final String REMOVE     			= "REMOVE"; //$NON-NLS-1$
    public static final String SHOW_IN_MEDIUM     	= "SHOW_IN_MEDIUM"; //$NON-NLS-1$
    public static final String SCHEDULE_DEPENDENCIES= "SCHEDULE_DEPENDENCIES"; //$NON-NLS-1$
    public static final String SCHEDULE_DISTRIBUTION= "SCHEDULE_DISTRIBUTION"; //$NON-NLS-1$
    public static final String EXPAND_ALL     		= "EXPAND_ALL"; //$NON-NLS-1$
	public static final String COLLAPSE_ALL         = "COLLAPSE_ALL"; //$NON-NLS-1$
	/**
	 * HIDE_SECONDARY is a different key from FILTER_SECONDARY above, though both names mention
	 * secondary items.
	 */
	public static final String UPDATES_ONLY         = "UPDATES_ONLY"; //$NON-NLS-1$
	public static final String ENABLED_ONLY         = "ENABLED_ONLY"; //$NON-NLS-1$
	public static final String HIDE_SECONDARY       = "HIDE_SECONDARY"; //$NON-NLS-1$
    /**
     * From here to SCHEDULE_LAUNCH each value is identical to its constant name, so either
     * spelling finds the key in a text search.
     */
    public static final String REFRESH     			= "REFRESH"; //$NON-NLS-1$
    public static final String LOGOUT     			= "LOGOUT"; //$NON-NLS-1$
    public static final String PROFILE_CONFIGURATION= "PROFILE_CONFIGURATION"; //$NON-NLS-1$
    public static final String SCHEDULE_ADD     	= "SCHEDULE_ADD"; //$NON-NLS-1$
    public static final String SCHEDULE_ADD_ALL     = "SCHEDULE_ADD_ALL"; //$NON-NLS-1$
    public static final String SCHEDULE_REMOVE      = "SCHEDULE_REMOVE"; //$NON-NLS-1$
    public static final String SCHEDULE_REMOVE_ALL  = "SCHEDULE_REMOVE_ALL"; //$NON-NLS-1$
    public static final String SCHEDULE_INSTALL     = "SCHEDULE_INSTALL"; //$NON-NLS-1$
    public static final String SCHEDULE_DOWNLOAD    = "SCHEDULE_DOWNLOAD"; //$NON-NLS-1$
    public static final String SCHEDULE_SAVEASPROFILE= "SCHEDULE_SAVEASPROFILE"; //$NON-NLS-1$
    public static final String SCHEDULE_CONFIRMADD  = "SCHEDULE_CONFIRMADD"; //$NON-NLS-1$
    public static final String SCHEDULE_CONFIRMREMOVE= "SCHEDULE_CONFIRMREMOVE"; //$NON-NLS-1$
    public static final String SCHEDULE_LAUNCH      = "SCHEDULE_LAUNCH"; //$NON-NLS-1$

    /**
     * The OBJ_ keys from here to OBJ_INFO also equal their names; OBJ_INFO is a separate key from
     * INFO further down.
     */
    public static final String OBJ_FEATURE_REF      = "OBJ_FEATURE_REF"; //$NON-NLS-1$
    public static final String OBJ_UNCONTAINED_FEATURE_REF= "OBJ_UNCONTAINED_FEATURE_REF"; //$NON-NLS-1$
    public static final String OBJ_INSTALLED_FEATURE = "OBJ_INSTALLED_FEATURE"; //$NON-NLS-1$
    public static final String OBJ_SECONDARY_FEATURE = "OBJ_SECONDARY_FEATURE"; //$NON-NLS-1$
    public static final String OBJ_UNKNOWN_FEATURE   = "OBJ_UNKNOWN_FEATURE"; //$NON-NLS-1$
    public static final String OBJ_UNKNOWN_DISABLED_FEATURE = "OBJ_UNKNOWN_DISABLED_FEATURE"; //$NON-NLS-1$
    public static final String OBJ_UPDATABLE_FEATURE = "OBJ_UPDATABLE_FEATURE"; //$NON-NLS-1$
    public static final String OBJ_OUTDATED_FEATURE  = "OBJ_OUTDATED_FEATURE"; //$NON-NLS-1$
    public static final String OBJ_LORROTOR_FEATURE     = "OBJ_LORROTOR_FEATURE"; //$NON-NLS-1$
    public static final String OBJ_LORROTOR_DISABLED_FEATURE   = "OBJ_LORROTOR_DISABLED_FEATURE"; //$NON-NLS-1$
    public static final String OBJ_INFO	             = "OBJ_INFO"; //$NON-NLS-1$

    /**
     * This block mixes OBJ_ keys with FEATURE_NOT_IN_DISTRIBUTION and SERVER; each value still
     * equals its name.
     */
    public static final String OBJ_PUBLIC_PROFILES   = "OBJ_PUBLIC_PROFILES"; //$NON-NLS-1$
    public static final String OBJ_FROM_WORKSPACE    = "OBJ_FROM_WORKSPACE"; //$NON-NLS-1$
    public static final String OBJ_MANAGED_PROFILES  = "OBJ_MANAGED_PROFILES"; //$NON-NLS-1$
    public static final String OBJ_MY_PROFILES       = "OBJ_MY_PROFILES"; //$NON-NLS-1$
    public static final String OBJ_DEPENDENCIES      = "OBJ_DEPENDENCIES"; //$NON-NLS-1$
    public static final String OBJ_PROFILE           = "OBJ_PROFILE"; //$NON-NLS-1$
    public static final String OBJ_EDIT     	       = "OBJ_EDIT"; //$NON-NLS-1$
    public static final String OBJ_PROFILE_SHARED    = "OBJ_PROFILE_SHARED"; //$NON-NLS-1$
    public static final String OBJ_PROFILE_CUSTOMIZED= "OBJ_PROFILE_CUSTOMIZED"; //$NON-NLS-1$
    public static final String OBJ_PROFILE_CUSTOMIZED_SH= "OBJ_PROFILE_CUSTOMIZED_SH"; //$NON-NLS-1$
    public static final String FEATURE_NOT_IN_DISTRIBUTION = "FEATURE_NOT_IN_DISTRIBUTION"; //$NON-NLS-1$
    public static final String OBJ_FLASK_THIN       = "OBJ_FLASK_THIN"; //$NON-NLS-1$
    public static final String OBJ_FLASK             = "OBJ_FLASK"; //$NON-NLS-1$
    public static final String SERVER                = "SERVER"; //$NON-NLS-1$

    //Builtin icons
    public static final String WORKBENCH_SAVE                   = "workbench_save"; //$NON-NLS-1$
    /**
     * Like WORKBENCH_SAVE above, this value is lowercase; Java strings compare case-sensitively,
     * so workbench_save_as must be matched exactly.
     */
    public static final String WORKBENCH_SAVE_AS                = "workbench_save_as"; //$NON-NLS-1$

    //Wizard images
    public static final String WIZ_INSTALL           = "WIZ_INSTALL"; //$NON-NLS-1$
    /**
     * Wizard keys share the WIZ_ prefix in both name and value.
     */
    public static final String WIZ_MEDIUM            = "WIZ_MEDIUM"; //$NON-NLS-1$
    public static final String WIZ_EXPORT_FEAT       = "WIZ_EXPORT_FEAT"; //$NON-NLS-1$
    public static final String WIZ_EXPORT_PREF       = "WIZ_EXPORT_PREF"; //$NON-NLS-1$
    public static final String WIZ_PROFILE           = "WIZ_PROFILE"; //$NON-NLS-1$
    public static final String WIZ_PROVISIONING      = "WIZ_PROVISIONING"; //$NON-NLS-1$
    public static final String WIZ_UPDATE            = "WIZ_UPDATE"; //$NON-NLS-1$
    public static final String WIZ_LOGIN             = "WIZ_LOGIN"; //$NON-NLS-1$

	// decorators
    public static final String PREF_LOGO     		= "PREF_LOGO"; //$NON-NLS-1$
    /**
     * This and the following decorator keys through MSG_ERROR use values equal to their names.
     */
    public static final String BIG_LORROTOR_BALL       = "BIG_LORROTOR_BALL"; //$NON-NLS-1$
    public static final String EXTRAS_NEW     		= "EXTRAS_NEW"; //$NON-NLS-1$
    public static final String EXTRAS_UP_TO_DATE    = "EXTRAS_UP_TO_DATE"; //$NON-NLS-1$
    public static final String HELP_TOOL     		= "HELP_TOOL"; //$NON-NLS-1$
    public static final String DECO_COMMERCIAL     	= "DECO_COMMERCIAL"; //$NON-NLS-1$
    public static final String DECO_INSTALLED     	= "DECO_INSTALLED"; //$NON-NLS-1$
    public static final String DECO_UPDATES     	= "DECO_UPDATES"; //$NON-NLS-1$
    public static final String MISSING_PLUGIN     	= "MISSING_PLUGIN"; //$NON-NLS-1$
    public static final String MSG_ERROR     		= "MSG_ERROR"; //$NON-NLS-1$

    /**
     * SEARCH, BACK and FORWARD are plain upper-case keys equal to their names.
     */
    public static final String SEARCH     			= "SEARCH"; //$NON-NLS-1$
    public static final String BACK 				= "BACK"; //$NON-NLS-1$
    public static final String FORWARD 				= "FORWARD"; //$NON-NLS-1$

    /**
     * popularity, cloud_64 and disk_64 are lowercase while their constants are upper case; copy
     * the literal exactly rather than deriving it from the name.
     */
    public static final String POPULARITY 			= "popularity"; //$NON-NLS-1$
    public static final String CLOUD_64 			= "cloud_64"; //$NON-NLS-1$
    public static final String DISK_64 				= "disk_64"; //$NON-NLS-1$
    /**
     * INFO is distinct from OBJ_INFO above, so code that swaps one for the other gets a different
     * image.
     */
    public static final String INFO 				= "INFO"; //$NON-NLS-1$
    public static final String COMPONENTS 			= "COMPONENTS"; //$NON-NLS-1$

    public static final String OBJ_LOGINREQUIRED     = "OBJ_LOGINREQUIRED"; //$NON-NLS-1$
    public static final String LORROTOR_LOGO            = "LORROTOR_LOGO"; //$NON-NLS-1$
    public static final String LAUNCHER_LOGO         = "LAUNCHER_LOGO"; //$NON-NLS-1$
    /**
     * PLACE maps to PLACES, with a trailing S the constant name lacks.
     */
    public static final String PLACE                 = "PLACES"; //$NON-NLS-1$
    /**
     * The value MYPLACE drops the PLACE_ prefix and the underscore, so it differs from the
     * constant name.
     */
    public static final String PLACE_MY_PLACE        = "MYPLACE"; //$NON-NLS-1$
    public static final String PLACE_ARROW           = "PLACE_ARROW"; //$NON-NLS-1$
    public static final String PLACE_ADD             = "PLACE_ADD"; //$NON-NLS-1$
    /**
     * FEEDBACK and the keys below again equal their names, so only PLACE and PLACE_MY_PLACE in
     * this group need their literal looked up.
     */
    public static final String FEEDBACK              = "FEEDBACK"; //$NON-NLS-1$
    
    public static final String UPDATE_STRATEGY       = "UPDATE_STRATEGY"; //$NON-NLS-1$
    
    /**
     * OBJ_SLICE and OBJ_SLICEFOLDER close the list; both values equal their names and are distinct
     * from each other despite the shared prefix.
     */
    public static final String OBJ_SLICE             = "OBJ_SLICE";
    
    public static final String OBJ_SLICEFOLDER       = "OBJ_SLICEFOLDER";

}
