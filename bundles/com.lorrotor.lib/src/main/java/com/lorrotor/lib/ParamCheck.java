package com.lorrotor.lib;

/**
 * This class provides easy to use but very helpful methods for different parameter checks!
 * 
 * 
 */
public class ParamCheck {

	/**
	 * Checks if the wanted param is not null!
	 * 
	 * @param paramName
	 *            The name of the param to check in case of a failed test
	 * @param param
	 *            The actual param to check
	 */
	public static void isNotNull(String paramName, Object param) {
		if (param == null) {
			throw new IllegalArgumentException(paramName + " must not be null!");
		}
	}
}
