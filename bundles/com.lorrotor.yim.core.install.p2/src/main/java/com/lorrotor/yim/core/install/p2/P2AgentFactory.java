/*
 * Caches p2 provisioning agents by location URI, where a null location means the running
 * instance's own agent. That self agent is taken from a registered IProvisioningAgent service if
 * there is one, and is created through IProvisioningAgentProvider otherwise. Agents for other
 * locations are created on first request and kept until dispose stops them. The constructor
 * publishes the newest instance statically and dispose clears it, while request and disposal
 * synchronize on the instance.
 */
package com.lorrotor.yim.core.install.p2;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.osgi.framework.ServiceReference;

public class P2AgentFactory {
	/**
	 * Passing this null value selects the self agent.
	 */
	public static URI LOCATION_SELF = null;

	private IProvisioningAgent self = null;
	/**
	 * Set only when this factory created the self agent, so an agent obtained from the service
	 * registry is never stopped here.
	 */
	private boolean disposeSelf = false;
	private static P2AgentFactory instance;
	
	private final Map<URI, IProvisioningAgent> map = new HashMap<URI, IProvisioningAgent>();
	private boolean isDisposed = false;

	public static P2AgentFactory getP2AgentFactory() {
		return instance;
	}
	
	/**
	 * Returns the corresponding provisioning agent for the given agent location URI
	 */
	public synchronized IProvisioningAgent getProvisioningAgent(URI location) {
		URI result = location;
		if (result == null) {
			if (self == null) {
				try {
					self = getSelfAgent();
					if (self == null) {
						self = setupAgent(null);
						disposeSelf = true;
					}
				}
				catch (ProvisionException e) {
					// self stays null, so the next request tries again.
					e.printStackTrace();
				}
			}
			
			return self;
		}

		// Agents are looked up by URI equality, so equal URIs share one agent.
		if (map.containsKey(result)) {
			return map.get(result);
		}
		else {
			try {
				IProvisioningAgent agent = setupAgent(result);
				// A null agent is not cached, so later calls retry creation.
				if (agent == null)
					return null;
				
				map.put(result, agent);
				
				return agent;
			}
			catch (ProvisionException e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	/*
	 * Prevent direct instantiation
	 */	
	protected P2AgentFactory() {
		instance = this;
	}

	/*
	 * For stopping the agents and cleaning the map. 
	 * This should not be called publicly. Only when OSGI needs to shutdown itself.
	 */	
	void dispose() {
		synchronized (this) {
			// The guard stops agents at most once, even if dispose is called again.
			if (!isDisposed) {
				Collection<IProvisioningAgent> values = map.values();
				for (IProvisioningAgent agent : values) {
					agent.stop();
				}
				if (self != null && disposeSelf) {
					self.stop();
				}
			}
			
			isDisposed = true;
			instance = null;
		}
	}
	
	/*
	 * The agent for this running application instance, which is the default agent
	 */
	private IProvisioningAgent getSelfAgent() {
		
		// Returns the agent registered as a service, or null when none is registered or it cannot
		// be obtained.
		ServiceReference providerRef = Activator.getDefault().getBundle().getBundleContext().getServiceReference(IProvisioningAgent.SERVICE_NAME);
		if (providerRef == null) {
			return null;
		}
		IProvisioningAgent provider = (IProvisioningAgent) Activator.getDefault().getBundle().getBundleContext().getService(providerRef);
		if (provider == null) {
			return null;
		}
		
		return provider; 
	}
	
	/**
	 * Creates an agent at the location, or a default one for null, via the registered provider,
	 * and releases the provider in finally even if createAgent throws; a missing provider raises
	 * RuntimeException, which getProvisioningAgent does not catch.
	 */
	private IProvisioningAgent setupAgent(URI location) throws ProvisionException {
		IProvisioningAgent result = null;
		
		ServiceReference providerRef = Activator.getDefault().getBundle().getBundleContext().getServiceReference(IProvisioningAgentProvider.SERVICE_NAME);
		if (providerRef == null) {
			throw new RuntimeException("No provisioning agent provider is available");
		}
		IProvisioningAgentProvider provider = (IProvisioningAgentProvider) Activator.getDefault().getBundle().getBundleContext().getService(providerRef);
		if (provider == null) {
			throw new RuntimeException("No provisioning agent provider is available");
		}
		try {
			result = provider.createAgent(location);
		}
		finally {
			Activator.getDefault().getBundle().getBundleContext().ungetService(providerRef);
		}
		
		return result; 
	}	
}
