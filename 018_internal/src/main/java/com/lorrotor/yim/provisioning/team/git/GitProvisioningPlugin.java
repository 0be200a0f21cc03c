package com.lorrotor.yim.provisioning.team.git;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle of the Git provisioning.
 */
public class GitProvisioningPlugin extends AbstractUIPlugin {

	// The shared instance
	private static GitProvisioningPlugin plugin;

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
	public static GitProvisioningPlugin getDefault() {
		return plugin;
	}
}
