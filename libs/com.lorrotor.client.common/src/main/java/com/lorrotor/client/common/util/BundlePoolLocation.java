package com.lorrotor.client.common.util;

import java.io.File;

/**
 * The bundle pool that all installations of this user share, and the client's cache in it. The
 * system property <code>lorrotor.bundle.pool</code> sets the pool; it defaults to
 * <code>~/.lorrotor/pool</code>.
 */
public class BundlePoolLocation {

	public static final String PROPERTY = "lorrotor.bundle.pool"; //$NON-NLS-1$

	public static File getBundlePool() {
		String value = System.getProperty(PROPERTY);
		File result = value != null ? new File(value) : new File(System.getProperty("user.home"), ".lorrotor/pool"); //$NON-NLS-1$ //$NON-NLS-2$
		result.mkdirs();
		return result;
	}

	public static File getCache() {
		File result = new File(getBundlePool(), "cache"); //$NON-NLS-1$
		result.mkdirs();
		return result;
	}
}
