/*
 * Factory contract whose getImplementation returns a service object, with string constants naming
 * an extension point and its attributes.
 */
package com.lorrotor.yim.core.services;

public interface IServiceFactory {
	public static final String SERVICE_FACTORIES_EP = "com.lorrotor.yim.core.serviceFactories"; //$NON-NLS-1$
	public static final String ATT_FACTORY = "factory"; //$NON-NLS-1$
	public static final String ATT_INTERFACE = "interface"; //$NON-NLS-1$
	
	public Object getImplementation();
}
