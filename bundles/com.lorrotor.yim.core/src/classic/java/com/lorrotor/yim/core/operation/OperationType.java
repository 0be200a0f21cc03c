package com.lorrotor.yim.core.operation;

import com.lorrotor.yim.core.YimPlugin;

import org.eclipse.core.runtime.Preferences;

/**
 * Represents a specific type of operation, and can be used for switching on the operation type.
 *
 */
public final class OperationType {
	public static final OperationType PLATFORM = new OperationType("PLATFORM");
	public static final OperationType YOXOSIFY = new OperationType("YOXOSIFY");
	public static final OperationType ADD_MORE = new OperationType("ADD_MORE");
	/**
	 * The position in this array is the int stored under OPERATION_TYPE. Reordering or inserting
	 * entries changes which type previously saved preferences map to.
	 */
	private static OperationType[] types = new OperationType[] {PLATFORM, YOXOSIFY, ADD_MORE};
	
	private String name;
	
	private OperationType(String name) {
		this.name = name;
	}
	
	/**
	 * Writes the ID of the current operation type to the plugin preferences and saves them.
	 * 
	 * Note: This method writes the value using prefs.setValue(). Use writeDefault() for
	 * writing the default value.
	 * 
	 * @param type The type of operation represented, one of PLATFORM, YOXOSIFY, or ADD_MORE.
	 */
	public static void write(OperationType type) {
		Preferences prefs = YimPlugin.getDefault().getPluginPreferences();		
		prefs.setValue("OPERATION_TYPE", findIndex(type));
		YimPlugin.getDefault().savePluginPreferences();
	}
	
	/**
	 * Writes the ID of the current operation type as default value. Subsequent
	 * calls should use write() for writing the value.
	 * @param type The type of operation represented, one of PLATFORM, YOXOSIFY, or ADD_MORE.
	 */
	public static void writeDefault(OperationType type) {
		Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
		// Only the default is set here, and preferences are not saved, unlike write().
		prefs.setDefault("OPERATION_TYPE", findIndex(type));
	}
	
	/**
	 * Reads the current operation type for switching. 
	 * @return An operation type constant.
	 */
	public static OperationType read() {
		Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
		int index = prefs.getInt("OPERATION_TYPE");
		// The stored index must lie within types; an out-of-range value throws
		// ArrayIndexOutOfBoundsException here.
		return types[index];
	}
	
	public String toString() {
		return name;
	}
	
	/**
	 * Finds the matching index for the selection
	 * @param type The type to look up.
	 */
	private static int findIndex(OperationType type) {
		// A type not found in types, including null, is written as 0, which read() returns as
		// PLATFORM.
		int result = 0; // default
		for (int i = 0; (result != -1) && (i < types.length); i++) {
			if (type == types[i]) {
				result = i;
			}
		}
		return result;
	}
}
