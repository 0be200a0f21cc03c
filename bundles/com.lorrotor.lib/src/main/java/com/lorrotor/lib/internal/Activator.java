package com.lorrotor.lib.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle and logs for the library.
 */
public class Activator extends Plugin {

	// The shared instance
	private static Activator instance = null;

	@Override
	public void start(BundleContext context) throws Exception {
		instance = this;
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		instance = null;
	}

	/**
	 * Logs with ERROR severity to the plug-in log, or to standard error when no plug-in runs.
	 */
	public static void log(String msg, Throwable throwable) {
		if (instance != null) {
			if (msg == null) msg = "[No details]"; //$NON-NLS-1$
			instance.getLog().log(new Status(IStatus.ERROR, instance.getBundle().getSymbolicName(), IStatus.ERROR, msg, throwable));
		} else {
			System.err.println(msg);
			if (throwable != null) {
				throwable.printStackTrace(System.err);
			}
		}
	}

	public static void log(Throwable throwable) {
		log(throwable.getMessage(), throwable);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return instance;
	}
}
