/*
 * Looks up OSGi services by name through this bundle's context and records every reference it
 * obtains, so that releaseAllServices can unget them all at once. If a service is not registered,
 * it makes one attempt to start the p2 exemplary setup bundle and then looks again. acquireService
 * needs the Activator to be started, while releaseAllServices simply returns if it is not.
 */
package com.lorrotor.yim.core.install.p2;

import com.lorrotor.yim.core.YimPlugin;

import java.util.ArrayList;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

public class DefaultServiceProvider implements IServiceProvider {
	/**
	 * Gets one entry per successful acquire, so the same reference can appear more than once.
	 */
	protected ArrayList<ServiceReference> serviceReferences = new ArrayList<ServiceReference>();
	
	public Object acquireService(String serviceName) {
		final BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
		ServiceReference sr = bundleContext.getServiceReference(serviceName);
		if (sr == null) {
			tryStartExemplarySetup();
			sr = bundleContext.getServiceReference(serviceName);
			if (sr == null)
				return null;
		}
		
		// The reference is recorded even if getService yields null.
		Object service = bundleContext.getService(sr);
		serviceReferences.add(sr);
		
		return service;
	}
	
	private static final String EXEMPLARYSETUP = "org.eclipse.equinox.p2.exemplarysetup"; //$NON-NLS-1$

	private void tryStartExemplarySetup() {
		BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
		String symbolicName = EXEMPLARYSETUP;
        Bundle[] bundles = bundleContext.getBundles();
        for (Bundle bundle : bundles) {
	        if (symbolicName.equals(bundle.getSymbolicName())) {
		        // Bundles that are only INSTALLED (unresolved) or UNINSTALLED are skipped, and a
		        // start is attempted for any other state; START_TRANSIENT means the start is not
		        // persisted.
		        if ((bundle.getState() & (Bundle.UNINSTALLED | Bundle.INSTALLED)) == 0)
			        try {
				        bundle.start(Bundle.START_TRANSIENT);
			        } catch (BundleException exc) {
				        // After a failed start the second lookup fails, and acquireService returns
				        // null.
				        YimPlugin.log("Unable to start " + symbolicName, exc);
			        }
	        }
        }		
	}

	
	public void releaseAllServices() {
		Activator activator = Activator.getDefault();
		// After the bundle stops there is no context, so nothing is ungot.
		if (activator == null)
			return;
		
		final BundleContext bundleContext = activator.getBundle().getBundleContext();
		for (ServiceReference serviceReference : serviceReferences) {
			bundleContext.ungetService(serviceReference);
		}
	}
}
