package com.lorrotor.yim.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Plugin class for com.lorrotor.yim. Mainly for getting hold of the preference store. 
 */
public class YimPlugin extends Plugin {

    public static final String DIST_FEATURE_ID = "com.lorrotor.distribution"; //$NON-NLS-1$
    
    /**
     * Public constructor required by API.
     */
    public YimPlugin() {
        super();
        // The framework's instance becomes the singleton; a second construction would replace it.
        plugin = this;
    }

    /**
     * Returns the object which represents the plugin; may be <code>null</code> if the
     * plugin has not been created. Its preference store may be used to store
     * information about users' preferences.
     * 
     * @return  the plugin instance
     */
    public static YimPlugin getDefault() {
        return plugin;
    }

    public static String getPluginId() {
        // Fallback when the plugin is not yet created; it must equal the bundle symbolic name.
        String result = "com.lorrotor.yim.core"; //$NON-NLS-1$
        YimPlugin pluginObject = getDefault();
        if (pluginObject != null) {
            result = pluginObject.getBundle().getSymbolicName();
        }
        return result;
    }

    public static String getLogLocation() {
        // An absolute path using the platform's separators.
        return Platform.getLogFileLocation().makeAbsolute().toOSString();
    }

    /**
     * Logs the specified message and exception.
     * 
     * @param message  a human readable message, localized to the current locale. 
     *                 May be <code>null</code>
     * @param thr      the caught exception. May be <code>null</code>. 
     */
    public static void log(String message, Throwable thr) {
        // Needs the plugin instance; called before it exists, getDefault() returns null and this
        // throws NullPointerException.
        String pluginId = getDefault().getBundle().getSymbolicName();
        IStatus status = new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, thr);
        getDefault().getLog().log(status);
    }

    /**
     * Returns <code>true</code> iff debug tracing is enabled in general and the flag
     * represented by <code>optionId</code> is specified as <code>true</code>.  
     */
    public static boolean isTracing(String optionId) {
        boolean result = false;
        // Before the plugin exists tracing is always off.
        if (getDefault() != null) {
            String option = getPluginId() + "/trace/" + optionId; //$NON-NLS-1$
            String value = Platform.getDebugOption(option);
            // Compared without case, so "TRUE" also enables it; a missing option or any other
            // value disables it.
            result = (value != null && value.equalsIgnoreCase("true")); //$NON-NLS-1$
        }
        return result;
    }

    /** the singleton instance; may be <code>null</code> */
    private static YimPlugin plugin;
}
