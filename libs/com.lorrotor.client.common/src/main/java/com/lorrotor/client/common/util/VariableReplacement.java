package com.lorrotor.client.common.util;

import java.io.File;
import java.net.URI;

/**
 * Builds locations from system properties whose values may name <code>@user.home</code> or
 * <code>@bundle.pool</code>.
 */
public class VariableReplacement {

	/**
	 * @param property the system property naming the location
	 * @param defaultValue the value if the property is not set; null for the folder of the
	 *            property's name in the bundle pool
	 * @param create whether to create the folder
	 * @return the location
	 */
	public URI buildLocation(String property, String defaultValue, boolean create) {
		String value = System.getProperty(property, defaultValue);
		File result;
		if (value == null) {
			result = new File(BundlePoolLocation.getBundlePool(), property);
		} else {
			result = new File(replace(value));
		}
		if (create) {
			result.mkdirs();
		}
		return result.toURI();
	}

	private String replace(String value) {
		if (value.contains("@bundle.pool")) { //$NON-NLS-1$
			value = value.replace("@bundle.pool", BundlePoolLocation.getBundlePool().getAbsolutePath()); //$NON-NLS-1$
		}
		return value.replace("@user.home", System.getProperty("user.home")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
