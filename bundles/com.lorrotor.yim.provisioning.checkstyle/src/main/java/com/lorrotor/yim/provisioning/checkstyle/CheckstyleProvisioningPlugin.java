package com.lorrotor.yim.provisioning.checkstyle;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle. Its bundle ships the DTD the
 * Checkstyle configurations are validated against.
 */
public class CheckstyleProvisioningPlugin extends Plugin {

	// The shared instance
	private static CheckstyleProvisioningPlugin plugin;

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
	public static CheckstyleProvisioningPlugin getDefault() {
		return plugin;
	}
}
