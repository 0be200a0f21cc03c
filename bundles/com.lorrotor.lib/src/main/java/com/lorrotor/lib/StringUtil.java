package com.lorrotor.lib;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * @return true if the string is null or holds only white space.
	 */
	public static boolean looksEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
