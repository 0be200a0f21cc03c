package com.lorrotor.yim.core.util;

import com.lorrotor.client.common.util.IPlatformUtil;
import com.lorrotor.yim.core.YimPlugin;

public class PlatformUtil {

	private static IPlatformUtil instance;

	/**
	 * Created on first use from the plugin preferences and cached for all later calls.
	 */
	public static IPlatformUtil getInstance() {
		if (instance == null)
			instance = new PlatformUtilImpl(YimPlugin.getDefault().getPluginPreferences());
		return instance;
	}
	
	/**
	 * @return true if running on RAP, false otherwise
	 */
	public static boolean isRunningRAP() {
		return getInstance().isRunningRAP();
	}

	/**
	 * @return true if deployment scenario is a YIM based local LORROTOR profile right now
	 */
	public static boolean isLocalProfileYIM() {
		return getInstance().isLocalProfileYIM();
	}

	/**
	 * @return true if deployment scenario is the LORROTOR launcher, that is YIM without the backend capabilities 
	 */
	public static boolean isLorrotorLauncher() {
		return getInstance().isLorrotorLauncher();
	}

}
