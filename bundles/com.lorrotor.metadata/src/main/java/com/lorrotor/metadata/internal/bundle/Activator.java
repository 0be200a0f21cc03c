package com.lorrotor.metadata.internal.bundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

    // The shared instance
    private static Activator instance = null;

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {

        // This is set before super.start so that getDefault() is already non-null while start
        // runs.
        instance = this;

        super.start(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {

        super.stop(context);

        // This is cleared only after super.stop, so logging during stop still reaches the plug-in
        // log. After that, log falls back to standard error.
        instance = null;
    }

    /**
     * Every entry is logged with ERROR severity. A null message becomes "[No details]" only in the
     * plug-in branch.
     */
    public static void log(String msg, Throwable throwable) {

        if(Activator.getDefault() != null) {
            String pluginId = getDefault().getBundle().getSymbolicName();
            if(msg == null) msg = "[No details]";
            IStatus status = new Status(IStatus.ERROR, pluginId, IStatus.ERROR, msg, throwable);
            Activator.getDefault().getLog().log(status);

        } else {
            // No running plug-in: fall back to standard error.
            System.err.println(msg);
            if(throwable != null) {
                throwable.printStackTrace(System.err);
            }
        }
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
