package com.lorrotor.yim.provisioning.mylynbuilds;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle. Its bundle declares the extension point
 * of the Mylyn Builds repository types.
 */
public class MylynProvisioningPlugin extends Plugin {

	// The shared instance
	private static MylynProvisioningPlugin plugin;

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
	public static MylynProvisioningPlugin getDefault() {
		return plugin;
	}
}
