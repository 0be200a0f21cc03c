package com.lorrotor.yim.core;

import com.lorrotor.model.persistence.LorrotorCredentialsPersistence;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.model.services.ILoginStatus;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.services.IProfileManager;
import com.lorrotor.yim.core.services.IServiceFactory;

import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Plugin activator; the static helpers return null or fall back when there is no instance or the
 * bundle is not started.
 */
public class YimPlugin extends Plugin {

    /**
     * The id of this plugin
     */
	public static final String PLUGIN_ID = "com.lorrotor.yim.core"; //$NON-NLS-1$


    /** The plugin instance */
	private static YimPlugin plugin;


	private static BundleContext context;
	
	public static BundleContext getBundleContext() {
		return context;
	}

	/**
	 * The constructor
	 */
	public YimPlugin() {
		super();
		// Set in the constructor, so getDefault works before start is called.
		plugin = this;
	}

	
	/**
	 * Returns the instance of this plugin.
	 */
	public static YimPlugin getDefault() {
		return plugin;
	}

    /**
     * Return the id of this plugin
     */
    public static String getPluginId() {

        // Falls back to the constant when there is no plugin instance, for example outside OSGi.
        String result = PLUGIN_ID;
        final YimPlugin pluginObject = getDefault();

        if (pluginObject != null) {
            result = pluginObject.getBundle().getSymbolicName();
        }

        return result;

    }
    
	
	/**
	 * Return the location of the log for this plugin. <p>
	 * 
	 * 
	 * @return a path that specifies the location of the log
	 */
	public static String getLogLocation(){
	    return Platform.getLogFileLocation().makeAbsolute().toOSString();
	}
	
	
	/**
	 *
	 * Obtains the named <code>OSGi</code> service from the platform.
	 * 
	 * @param serviceName the name of the service
	 * 
	 * @return the service or <code>null</code>
	 */
	public static Object getOSGiService(final String serviceName){
	    
	    // Null before start and after stop.
	    if(context == null){
	        return null;
	    }
	    
	    ServiceReference ref = context.getServiceReference(serviceName);
	    if(ref == null){
	        return null;
	    }
	    Object result = context.getService(ref);
	    context.ungetService(ref);
	    
	    return result;
	}
	
	
 
    /**
     * Obtains the implementation of the given service interface from the registered service factories.
     * 
     * @param serviceClass the service interface
     * @return the implementation or <code>null</code> if none is registered
     */
    public static Object getService(Class serviceClass) {

        Object result = null;

        if (serviceClass != null) {
        	
            final String className = serviceClass.getName();
            final IExtensionRegistry reg = Platform.getExtensionRegistry();
            // Each contribution names its service interface by fully qualified class name in the
            // "interface" attribute.
            final String extPoint = "com.lorrotor.yim.core.serviceFactories";
            final IConfigurationElement[] elements = reg
                    .getConfigurationElementsFor(extPoint);
            
            
            // Stops at the first matching contribution that yields a non-null implementation; a
            // factory that returns null or fails lets the search go on.
            for (int i = 0; result == null && i < elements.length; i++) {
                final IConfigurationElement element = elements[i];
                final String attrib = element.getAttribute("interface");
                
                if (className.equals(attrib)) {

                    try {
                        final String attFactory = "factory";
                        final Object obj = element
                                .createExecutableExtension(attFactory);
                        // A factory class that does not implement IServiceFactory is skipped
                        // without a log entry.
                        if (obj instanceof IServiceFactory) {
                            result = ((IServiceFactory) obj).getImplementation();
                        }
                    }

                    catch (CoreException cex) {
                        // A failing factory is logged and the next contribution is tried.
                        getDefault().getLog().log(cex.getStatus());
                    }

                }

            }

        }

        return result;
    }
    
    /**
     *  Obtain an {@link IOperationManager}.
     *  
     * @return an {@link IOperationManager}
     * 
     * @throws IllegalStateException if the implementation can not be obtained
     */
    public static IOperationManager getOperationManager(){
        Object result = getService(IOperationManager.class);
        // instanceof also rejects null, so both a missing and a mistyped factory end up here.
        if (!(result instanceof IOperationManager)) {
            final String msg = "Configuration error. Could not obtain IOperationManager";
            throw new IllegalStateException(msg);
        }
        return (IOperationManager)result;
    }
    
    /**
     *  Obtain an {@link ILoginManager}.
     *  
     * @return an {@link ILoginManager}
     * 
     * @throws IllegalStateException if the implementation can not be obtained
     */
    public static ILoginManager getLoginManager(){
        Object result = getService(ILoginManager.class);
        if (!(result instanceof ILoginManager)) {
            final String msg = "Configuration error. Could not obtain ILogin";
            throw new IllegalStateException(msg);
        }
        return (ILoginManager)result;
    }

    /**
     *  Obtain an {@link IProfileManager}.
     *  
     * @return an {@link IProfileManager}
     * 
     * @throws IllegalStateException if the implementation can not be obtained
     */
    public static IProfileManager getProfileManager(){
        Object result = getService(IProfileManager.class);
        if (!(result instanceof IProfileManager)) {
            String msg = "Configuration error. Could not obtain IProfileManager";
            throw new IllegalStateException(msg);
        }
        return (IProfileManager)result;
    }

	/**
	 * A service tracker that get an {@link IProxyService}. This field will <code>null</code> when this plugin
	 * is stopped.
	 */
	private ServiceTracker proxyServiceTracker;
	
	/**
	 * Obtains the current {@link IProxyService}.
	 * @return an {@link IProxyService} or <code>null</code> if the proxy service is not available
	 */
	public synchronized IProxyService getProxyService(){
	    
	    // Created on the first call and kept open until stop; synchronized so only one tracker is
	    // opened.
	    if(proxyServiceTracker == null){
	        final String serviceId  = IProxyService.class.getName();
	        proxyServiceTracker = new ServiceTracker(getBundle()
                    .getBundleContext(),
                serviceId, null);
            proxyServiceTracker.open();
	    }
	    
	    // Null when no proxy service is currently registered.
	    return (IProxyService)proxyServiceTracker.getService();
	}

    
	/**
	 * Return the directory where this plugin can read and write its state information.
	 * @return an absolute path
	 */
	public static IPath getPluginStateLocation() {
		IPath result = Platform.getStateLocation(getDefault().getBundle());
		return result;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(final BundleContext bundleContext) throws Exception {
		// Set before super.start, so getOSGiService already sees the context for the rest of
		// startup.
		context = bundleContext;
		super.start(bundleContext);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(final BundleContext bundleContext) throws Exception {
		
	    // Nulling the field lets a later getProxyService open a fresh tracker.
	    if(this.proxyServiceTracker != null){
	        proxyServiceTracker.close();
	        proxyServiceTracker = null;
	    }
	    
	    super.stop(bundleContext);
		// Cleared after super.stop, so getOSGiService returns null from here on.
		context = null;
	}

    /**
     * Create a status object for this plugin.
     * @param msg
     * @param exc
     * @return never <code>null</code>
     */
    public static IStatus createStatus(final String msg, final Exception exc){
    	// Without a message the exception's message is used; String.valueOf turns a null message
    	// into the text "null".
    	final String message = msg != null ? msg : String.valueOf(exc.getMessage());
    	IStatus status = new Status(IStatus.ERROR, getPluginId(), IStatus.OK, message, exc);
        return status;
    }
    
	
	/**
	 * Log an exception to the log for this plugin. If
	 * the plugin is not available, message and throwable
	 * are output to {@link System#err}.
	 * 
	 * @param msg
	 * @param thr
	 */
	public static void log(final String msg, final Throwable thr){
		// Without a plugin instance the output goes to standard error instead of the platform log.
		if(getDefault() != null){
			
		    // log the exception to the proper location
		    final String pluginId = getDefault().getBundle().getSymbolicName();
			// A null message is logged as "[No details]"; severity and code are both ERROR.
			final String message = msg == null ? "[No details]" : msg;
			final IStatus status = new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, thr);
			getDefault().getLog().log(status);
		}
		
		else{
		    
		    // oops, we've ended up somewhere outside the OSGi context
		    // dump this to the standard error
		    
			System.err.println(msg);
			if(thr != null){
				thr.printStackTrace(System.err);
			}
	    }
	}
	
	/**
     * Determine if tracing is turned on for the option.
     * @return
     * 
     * @see ITracingOptions
     */
    public static boolean isTracing(final String optionId){
        
        boolean result = false;
        
        if (getDefault() != null) {
            // Example: option "installPathChecks" reads
            // "com.lorrotor.yim.core/trace/installPathChecks" when the symbolic name equals
            // PLUGIN_ID.
            final String option = getPluginId() + "/trace/" + optionId;
            final String value = Platform.getDebugOption(option);
            // Only "true", in any case, turns tracing on; an unset option means off.
            result = value != null && value.equalsIgnoreCase("true");
        }
            
        return result;
    }
    
    
    
    /**
     * Set up and login into LORROTOR.  
     * (Assuming the credentials were previously persisted)
     */
    synchronized public void loginWithPersistedCredentials() {
    	
    	// The method is synchronized, so concurrent calls make their login attempts one at a time.
    	log("Login With Persisted Credentials", null);
    	LorrotorCredentialsPersistence persistence = new LorrotorCredentialsPersistence();
    	// Without persisted credentials no login is attempted and no prompt is shown.
    	if (persistence.exists()) {
    		checkPersistedCredentialsAreValid(persistence);
    	}
    }

    private void checkPersistedCredentialsAreValid(LorrotorCredentialsPersistence persistence) {
		// getLoginManager throws IllegalStateException when no ILoginManager factory is
		// contributed.
		ILoginStatus loginStatus = getLoginManager().login(persistence.getCredentials(), new NullProgressMonitor());
		
		if(loginStatus.loginSucceeded()) {
			log("Login successful. ", null);
			return;
		}
		
		// A failed login is only logged; nothing is removed or prompted here.
		log("Login failed: " + loginStatus.getMessage(), null);
	}
}
