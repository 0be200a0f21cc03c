/*
 * Static helpers that find the bundle with this plugin's ID through the Eclipse Platform, expose
 * its OSGi context for service lookups, and write throwables as error statuses to that bundle's
 * log.
 */
package com.lorrotor.lib.net.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class Plugin {
  public static BundleContext getBundleContext() {
    return Platform.getBundle("com.lorrotor.lib.net").getBundleContext();
  }

  public static void log(Throwable thr) {
    final String pluginId = "com.lorrotor.lib.net";
    // A throwable without a message still gets readable status text, and the throwable is attached
    // so its stack trace is kept.
    final String message = thr.getMessage() != null ? thr.getMessage() : "[No details]";
    IStatus status = new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, thr);
    ILog log = Platform.getLog(Platform.getBundle("com.lorrotor.lib.net"));
    log.log(status);
  }

  public static final String PLUGIN_ID = "com.lorrotor.lib.net";
}
