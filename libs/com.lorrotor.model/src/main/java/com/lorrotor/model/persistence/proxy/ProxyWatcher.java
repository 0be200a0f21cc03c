/*
 * Registers itself with the platform proxy service when built, and on every proxy change runs each
 * added Runnable in the order it was added.
 */
package com.lorrotor.model.persistence.proxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.net.proxy.IProxyChangeEvent;
import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.net.proxy.IProxyService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Runs its notifiables whenever the platform's proxy settings change.
 */
public class ProxyWatcher implements IProxyChangeListener {

	/**
	 * Copy-on-write lets a notifiable be added while a notification runs. The loop goes on over
	 * its snapshot and does not see the new one.
	 */
	private final List<Runnable> notifiables = new CopyOnWriteArrayList<Runnable>();

	public ProxyWatcher() {
		this(FrameworkUtil.getBundle(ProxyWatcher.class).getBundleContext());
	}

	public ProxyWatcher(BundleContext context) {
		// With no bundle context or no proxy service, nothing is registered and the notifiables
		// are never run.
		ServiceReference<IProxyService> reference = context == null ? null : context.getServiceReference(IProxyService.class);
		if (reference != null) {
			context.getService(reference).addProxyChangeListener(this);
		}
	}

	public void addNotifiable(Runnable notifiable) {
		notifiables.add(notifiable);
	}

	@Override
	public void proxyInfoChanged(IProxyChangeEvent event) {
		for (Runnable each : notifiables) {
			each.run();
		}
	}
}
