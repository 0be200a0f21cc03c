/*
 * Static helper that writes a throwable to the platform log as an ERROR status under this bundle's
 * id, using "[No details]" when the throwable carries no message.
 */
package com.lorrotor.yim.ui.launcher.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class Plugin {

	public static final String PLUGIN_ID="com.lorrotor.yim.ui.launcher";

	public static void log(final Throwable thr) {
		String pluginId = PLUGIN_ID;
		String message = thr.getMessage() == null ? "[No details]" : thr.getMessage(); //$NON-NLS-1$
		IStatus status = new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, thr);
		Bundle bundle = Platform.getBundle(pluginId);
		Platform.getLog(bundle).log(status);
	}

}
