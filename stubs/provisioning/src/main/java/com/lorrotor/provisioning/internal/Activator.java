/*
 * Stand-in for the maker's provisioning tooling: receives the profile's configurations, which the
 * installation's provisioning initializer sends, and logs which ones of which profile arrived.
 */
package com.lorrotor.provisioning.internal;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

public class Activator implements BundleActivator, EventHandler {

	private static final String CONTENT_TOPIC = "com/lorrotor/provisioning/content"; //$NON-NLS-1$
	private static final String PROFILES = "lorrotor.profiles"; //$NON-NLS-1$

	@Override
	public void start(BundleContext context) {
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put(EventConstants.EVENT_TOPIC, CONTENT_TOPIC);
		context.registerService(EventHandler.class, this, properties);
	}

	@Override
	public void stop(BundleContext context) {
	}

	@Override
	public void handleEvent(Event event) {
		ILog log = Platform.getLog(getClass());
		String profile = (String) event.getProperty(PROFILES);
		Object configurations = profile == null ? null : event.getProperty(profile);
		if (configurations == null) {
			log.info("Provisioning: received no profile"); //$NON-NLS-1$
			return;
		}
		List<String> ids = new ArrayList<String>();
		try {
			Element root = new SAXBuilder().build(new StringReader((String) configurations)).getRootElement();
			for (Object each : root.getChildren("configuration")) { //$NON-NLS-1$
				ids.add(((Element) each).getAttributeValue("id")); //$NON-NLS-1$
			}
			log.info("Provisioning: profile " + profile + " configurations " + ids); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			log.error("Provisioning: unreadable configurations of profile " + profile, e); //$NON-NLS-1$
		}
	}
}
