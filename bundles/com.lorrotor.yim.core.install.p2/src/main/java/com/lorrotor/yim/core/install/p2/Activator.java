/*
 * Keeps a static handle to the running bundle, owns the bundle's one P2AgentFactory for as long as
 * the bundle is active, and writes error statuses to the plugin log. start publishes the handle
 * and then builds the factory, and stop disposes the factory before clearing the handle. getAgent
 * asks that factory for an agent at the launcher's p2 data area when running under the launcher,
 * and for the running instance's own agent otherwise.
 */
package com.lorrotor.yim.core.install.p2;

import com.lorrotor.client.common.util.VariableReplacement;
import com.lorrotor.yim.core.util.PlatformUtil;

import java.net.URI;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.lorrotor.yim.core.install.p2"; //$NON-NLS-1$

	public static final String PROP_LORROTOR_POOL_P2_DATA_AREA = "lorrotor.pool.p2.data.area"; //$NON-NLS-1$

	private static Activator plugin;

	/**
	 * @return the singleton instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Always logs at ERROR severity and code, with a placeholder text for a null message; the
	 * entry is silently dropped while the plugin is not started or has no log.
	 */
	public static void log(String msg, Throwable thr) {
		String pluginId = PLUGIN_ID;
		int severity = IStatus.ERROR;
		int code = IStatus.ERROR;
		String message = (msg == null ? "[No details]" : msg); //$NON-NLS-1$
		IStatus status = new Status(severity, pluginId, code, message, thr);
		Activator p = Activator.getDefault(); 
		if (p != null) {
			ILog log = p.getLog();
			if (log != null)
				log.log(status);
		}
	}
	
	private P2AgentFactory p2AgentFactory;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		
		// The factory's constructor stores itself as the static instance, which is what
		// P2AgentFactory.getP2AgentFactory later returns.
		p2AgentFactory = new P2AgentFactory();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The agents are stopped while the bundle context is still valid.
		p2AgentFactory.dispose();
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns an instance of provisioning agent
	 */
	public IProvisioningAgent getAgent() {
		// No factory exists before start or after stop, so callers get null then.
		if (P2AgentFactory.getP2AgentFactory() != null) {
			IProvisioningAgent agent;
			if (PlatformUtil.getInstance().isLorrotorLauncher()) {
				agent = P2AgentFactory.getP2AgentFactory().getProvisioningAgent(getDefault().getLorrotorLauncherp2DataArea());
			} else {
				agent = P2AgentFactory.getP2AgentFactory().getProvisioningAgent(P2AgentFactory.LOCATION_SELF);
			}
			
			return agent;
		}
		
		return null;
	}
	
	public URI getLorrotorLauncherp2DataArea() {
		return new VariableReplacement().buildLocation(PROP_LORROTOR_POOL_P2_DATA_AREA, null, true);		
	}
}
