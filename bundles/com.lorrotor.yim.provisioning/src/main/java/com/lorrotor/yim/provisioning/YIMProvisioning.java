package com.lorrotor.yim.provisioning;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class YIMProvisioning extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.lorrotor.yim.provisioning"; //$NON-NLS-1$
	public static final String EXTENSION_PT_CUSTOMIZATIONS = "com.lorrotor.yim.provisioning.profileCustomizations"; //$NON-NLS-1$
	/**
	 * Attribute for referencing the Java class implementing the
	 * IProfileCustomizerPage interface
	 */
	public static final String ATT_CLASS = "class";
	/** Attribute used to define a unique identifier for a profile extension */
	public static final String ATT_ID = "id";
	/**
	 * Attribute defining the name of the customization point, displayed to the
	 * user who is installing a profile.
	 */
	public static final String ATT_NAME = "name";

	/** Attribute defining the icon for a customization */
	public static final String ATT_ICON = "icon";

	/** Attribute defines if the customization requires access to the workspace */
	public static final String ATT_REQUIRES_WORKSPACE = "requiresworkspace";
	/**
	 * Optional attribute. When it is absent, CustomizeInfo substitutes an empty description.
	 */
	static final public String ADD_DESC = "description";

	// The shared instance
	public static YIMProvisioning plugin;

	/**
	 * The constructor
	 */
	public YIMProvisioning() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is published only after the superclass has started.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so log() falls back to stderr during and after shutdown.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static YIMProvisioning getDefault() {
		return plugin;
	}
	
	/**
	 * Write an error message to the Log
	 */
	public static void log(String msg, Throwable thr) {
		// Before start or after stop there is no plug-in log, so the message and trace go to
		// stderr.
		if (getDefault() != null) {
			String pluginId = getDefault().getBundle().getSymbolicName();
			// A null message becomes a placeholder in the log. The stderr branch prints "null"
			// instead.
			String message = msg == null ? "[No details]" : msg; //$NON-NLS-1$
			IStatus status = new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, thr);
			getDefault().getLog().log(status);
		} else {
			System.err.println(msg);
			if (thr != null) {
				thr.printStackTrace(System.err);
			}
		}
	}
}
