package com.lorrotor.client.common.singlesignon;

/**
 * The single sign-on cookie that the server's web pages read.
 */
public class CookieData {

	public static final String NAME = "LorrotorSSO"; //$NON-NLS-1$

	public static String buildCookieData(String token) {
		return NAME + "=" + token + "; path=/"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the cookie that removes the sign-on cookie
	 */
	public static String buildDeleteCookieData() {
		return NAME + "=; expires=Thu, 01 Jan 1970 00:00:00 GMT; path=/"; //$NON-NLS-1$
	}
}
