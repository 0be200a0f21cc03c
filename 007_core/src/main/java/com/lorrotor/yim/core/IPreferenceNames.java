package com.lorrotor.yim.core;

/**
 * Preference keys; each constant's value is its own name.
 */
public interface IPreferenceNames {
	
	final String SELECTED_SLICE_PREF = "SELECTED_SLICE_PREF";  
    final String SELECTED_PLACE_PREF = "SELECTED_PLACE_PREF"; 
    
	final String NAME = "NAME";
    final String PASSWORD = "PASSWORD";

}
