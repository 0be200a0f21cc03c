package com.lorrotor.yim.provisioning.sonar;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle of the Sonar provisioning.
 */
public class CustomizePreferencesPlugin extends Plugin {

	// The shared instance
	private static CustomizePreferencesPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static CustomizePreferencesPlugin getDefault() {
		return plugin;
	}
}
