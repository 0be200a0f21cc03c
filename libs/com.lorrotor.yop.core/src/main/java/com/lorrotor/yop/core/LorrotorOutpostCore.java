package com.lorrotor.yop.core;

import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * The outpost: the part of Lorrotor that installs features into an installation.
 */
public class LorrotorOutpostCore {

	/**
	 * @return the version of this outpost, major.minor.micro
	 */
	public static String getVersion() {
		Version version = FrameworkUtil.getBundle(LorrotorOutpostCore.class).getVersion();
		return version.getMajor() + "." + version.getMinor() + "." + version.getMicro(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
