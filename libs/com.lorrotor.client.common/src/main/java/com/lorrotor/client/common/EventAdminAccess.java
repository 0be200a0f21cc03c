package com.lorrotor.client.common;

import java.util.Arrays;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Sends OSGi events through the event admin, following the event admin service as it comes and
 * goes.
 */
public class EventAdminAccess implements ServiceListener {

	private final BundleContext context;
	private ServiceReference<EventAdmin> reference;

	public EventAdminAccess(BundleContext context) {
		this.context = context;
		this.reference = context.getServiceReference(EventAdmin.class);
	}

	@Override
	public synchronized void serviceChanged(ServiceEvent event) {
		if (Arrays.asList((String[]) event.getServiceReference().getProperty(Constants.OBJECTCLASS)).contains(EventAdmin.class.getName())) {
			reference = context.getServiceReference(EventAdmin.class);
		}
	}

	/**
	 * Posts the event asynchronously; without an event admin the event is dropped.
	 */
	public synchronized void sendEvent(Event event) {
		if (reference == null) {
			reference = context.getServiceReference(EventAdmin.class);
		}
		EventAdmin admin = reference == null ? null : context.getService(reference);
		if (admin != null) {
			admin.postEvent(event);
			context.ungetService(reference);
		}
	}
}
