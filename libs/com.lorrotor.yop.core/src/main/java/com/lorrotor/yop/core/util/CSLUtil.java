/*
 * Joins an array of strings into one comma-separated string, adding no escaping.
 */
package com.lorrotor.yop.core.util;

/**
 * Comma-separated lists.
 */
public class CSLUtil {

	public static String createCSL(String[] values) {
		// An empty array gives an empty string.
		return String.join(",", values); //$NON-NLS-1$
	}
}
