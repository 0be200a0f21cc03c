/*
 * Defines the string keys under which UIImages registers every icon, each paired there with a file
 * path in one of the plugin's icon folders. Callers pass a key to UIImages.getImage or
 * getImageDescriptor, which build the registry on first use. Keys must stay distinct: declare puts
 * into both maps by key, so two constants with one value would leave only the later image.
 */
package com.lorrotor.yim.ui;

public interface IUIImageNames {

	// context images
	public static final String REMOVE = "REMOVE"; //$NON-NLS-1$
	/**
	 * REMOVE and SHOW_IN_MEDIUM load from the enabled-action folder, elcl16, with a context_
	 * prefix on their file names.
	 */
	public static final String SHOW_IN_MEDIUM = "SHOW_IN_MEDIUM"; //$NON-NLS-1$

	/**
	 * VIEW_MEDIUM and VIEW_TARGET both point at the same lorrotor16.gif in eview16, so they show
	 * one picture under two keys.
	 */
	public static final String VIEW_MEDIUM = "VIEW_MEDIUM"; //$NON-NLS-1$
	public static final String VIEW_TARGET = "VIEW_TARGET"; //$NON-NLS-1$

	// wizard actions
	public static final String INSTALL_WIZARD = "INSTALL_WIZARD"; //$NON-NLS-1$
	
	// medium scenarios
	public static final String SCENARIO_BUILT_IN = "SCENARIO_BUILT_IN"; //$NON-NLS-1$
	public static final String SCENARIO_USER_DEF = "SCENARIO_USER_DEF"; //$NON-NLS-1$
	
	// schedule actions
	public static final String SCHEDULE_DEPENDENCIES = "SCHEDULE_DEPENDENCIES"; //$NON-NLS-1$	
	public static final String SCHEDULE_DISTRIBUTION = "SCHEDULE_DISTRIBUTION"; //$NON-NLS-1$
	
	// medium/search actions
	public static final String EXPAND_ALL = "EXPAND_ALL"; //$NON-NLS-1$
	public static final String COLLAPSE_ALL = "COLLAPSE_ALL"; //$NON-NLS-1$
	public static final String UPDATES_ONLY = "UPDATES_ONLY"; //$NON-NLS-1$
	/**
	 * ENABLED_ONLY is declared with the same updatesonly.gif file as UPDATES_ONLY.
	 */
	public static final String ENABLED_ONLY = "ENABLED_ONLY"; //$NON-NLS-1$

	public static final String LORROTOR_MEDIUM = "LORROTOR_MEDIUM"; //$NON-NLS-1$
	public static final String LORROTOR_TARGET = "LORROTOR_TARGET"; //$NON-NLS-1$
	
	// lorrotor clone
	public static final String LORROTOR_CLONE = "LORROTOR_CLONE"; //$NON-NLS-1$

	// medium actions 
	public static final String HIDE_INSTALLED = "HIDE_INSTALLED"; //$NON-NLS-1$
	public static final String HIDE_SECONDARY = "HIDE_SECONDARY"; //$NON-NLS-1$
	public static final String REFRESH = "REFRESH"; //$NON-NLS-1$

	// scenario actions 
	public static final String SCENARIO_ADD = "SCENARIO_ADD"; //$NON-NLS-1$
	public static final String SCENARIO_LOAD = "SCENARIO_LOAD"; //$NON-NLS-1$
	public static final String SCENARIO_SAVE_AS = "SCENARIO_SAVE_AS"; //$NON-NLS-1$
	/**
	 * Uses the same file name as SCENARIO_SAVE_AS but from the dlcl16 folder instead of elcl16.
	 */
	public static final String SCENARIO_SAVE_AS_DISABLED = "SCENARIO_SAVE_AS_DISABLED"; //$NON-NLS-1$
	public static final String SCENARIO_IMPORT = "SCENARIO_IMPORT"; //$NON-NLS-1$
	public static final String SCENARIO_EXPORT = "SCENARIO_EXPORT"; //$NON-NLS-1$
	public static final String SCENARIO_REMOVE = "SCENARIO_REMOVE"; //$NON-NLS-1$
	public static final String SCENARIO_REMOVE_ALL = "SCENARIO_REMOVE_ALL"; //$NON-NLS-1$
	/**
	 * Its value equals the SCENARIO_SORT preference name; the two don't clash because this one
	 * keys the image registry and that one the plugin preferences. Its file is alphab_sort_co.gif.
	 */
	public static final String SCENARIO_SORT = "SCENARIO_SORT"; //$NON-NLS-1$

	// schedule actions 
	public static final String SCHEDULE_ADD = "SCHEDULE_ADD"; //$NON-NLS-1$
	public static final String SCHEDULE_ADD_ALL = "SCHEDULE_ADD_ALL"; //$NON-NLS-1$
	public static final String SCHEDULE_REMOVE = "SCHEDULE_REMOVE"; //$NON-NLS-1$
	public static final String SCHEDULE_REMOVE_ALL = "SCHEDULE_REMOVE_ALL"; //$NON-NLS-1$

	// progress management
	public static final String PROGRESS_PLATFORM = "PROGRESS_PLATFORM"; //$NON-NLS-1$
	public static final String PROGRESS_ADD_MORE = "PROGRESS_ADD_MORE"; //$NON-NLS-1$

	// medium objects
	public static final String OBJ_FEATURE_REF = "OBJ_FEATURE_REF"; //$NON-NLS-1$
	public static final String OBJ_UNCONTAINED_FEATURE_REF = "OBJ_UNCONTAINED_FEATURE_REF"; //$NON-NLS-1$

	public static final String OBJ_INSTALLED_FEATURE = "OBJ_INSTALLED_FEATURE"; //$NON-NLS-1$
	public static final String OBJ_SECONDARY_FEATURE = "OBJ_SECONDARY_FEATURE"; //$NON-NLS-1$
	/**
	 * Disabled feature variants load files ending in _dis, next to their enabled images in obj16.
	 */
	public static final String OBJ_SECONDARY_DISABLED_FEATURE = "OBJ_SECONDARY_DISABLED_FEATURE"; //$NON-NLS-1$
	public static final String OBJ_UNKNOWN_FEATURE = "OBJ_UNKNOWN_FEATURE"; //$NON-NLS-1$
	public static final String OBJ_UNKNOWN_DISABLED_FEATURE = "OBJ_UNKNOWN_DISABLED_FEATURE"; //$NON-NLS-1$
	public static final String OBJ_UPDATABLE_FEATURE = "OBJ_UPDATABLE_FEATURE"; //$NON-NLS-1$

	public static final String OBJ_LORROTOR_FEATURE = "OBJ_LORROTOR_FEATURE"; //$NON-NLS-1$
	public static final String OBJ_LORROTOR_DISABLED_FEATURE = "OBJ_LORROTOR_DISABLED_FEATURE"; //$NON-NLS-1$

	public static final String OBJ_CHEATSHEET = "OBJ_CHEATSHEET"; //$NON-NLS-1$

	// banner images
	public static final String WIZ_LICENSE = "WIZ_LICENSE"; //$NON-NLS-1$
	/**
	 * Banner keys load PNG files from the wizban folder, and PREF_LOGO loads a PNG from extras.
	 */
	public static final String WIZ_INSTALL = "WIZ_INSTALL"; //$NON-NLS-1$
	public static final String WIZ_MEDIUM = "WIZ_MEDIUM"; //$NON-NLS-1$
	public static final String WIZ_EXPORT_PREF = "WIZ_EXPORT_PREF"; //$NON-NLS-1$

	public static final String PREF_LOGO = "PREF_LOGO"; //$NON-NLS-1$

	// extras
	public static final String EXTRAS_NEW = "EXTRAS_NEW"; //$NON-NLS-1$

	// tool images
	public static final String HELP_TOOL = "HELP_TOOL"; //$NON-NLS-1$

	// dialogs
	public static final String OWN_INSTALLATION = "OWN_INSTALLATION"; //$NON-NLS-1$
	/**
	 * OWN_INSTALLATION uses lorrotor16.gif and EXT_INSTALLATION eclipse16.png, both from the
	 * extras folder.
	 */
	public static final String EXT_INSTALLATION = "EXT_INSTALLATION"; //$NON-NLS-1$
	
	// overlays
	public static final String DECO_COMMERCIAL = "DECO_COMMERCIAL"; //$NON-NLS-1$
}
