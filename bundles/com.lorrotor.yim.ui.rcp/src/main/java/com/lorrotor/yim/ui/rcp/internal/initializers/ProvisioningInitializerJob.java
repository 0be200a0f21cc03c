/*
 * Job that, when the IMonsoon answers a ping, starts the provisioning bundle and then posts the
 * local profile properties as an OSGi event on the content topic. A failed ping cancels the job.
 * If the bundle is missing or fails to start, nothing is sent and the job returns OK.
 */
package com.lorrotor.yim.ui.rcp.internal.initializers;

import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.profile.ProvisioningUtil;
import com.lorrotor.yim.ui.rcp.UIRcpPlugin;

import java.util.Dictionary;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.service.event.Event;

public class ProvisioningInitializerJob extends Job {

	private static final String PROVISIONING_BUNDLE_ID = "com.lorrotor.provisioning";
	private static final String CONTENT_TOPIC = "com/lorrotor/provisioning/content";
	private final IMonsoon monsoon;



	private static final String NAMES = "NAMES";
	private static final String PROFILES = "lorrotor.profiles";

	public ProvisioningInitializerJob(String jobName, IMonsoon monsoon) {
		super(jobName);
		this.monsoon = monsoon;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus result = Status.OK_STATUS;
		// check if we are online
		if (!monsoon.ping()) {
			return Status.CANCEL_STATUS;
		}

		if (startBundle(PROVISIONING_BUNDLE_ID)) {

			final Dictionary<String, String> props = ProvisioningUtil.getLocalProfileProperties(monsoon);
			// A null dictionary is still sent in the event, but the job result becomes ERROR.
			if (props == null) {
				result = new Status(Status.ERROR, "com.lorrotor.yim.ui.rcp", "failed to read profile. ");
			}
			UIRcpPlugin.getDefault().sendEvent(new Event(CONTENT_TOPIC, props));
		}
		return result;
	}


	/**
	 * @param bundleID must not be null
	 * @return true, if a bundle with this id could be found and started
	 */
	private static boolean startBundle(String bundleID) {
		boolean result = false;
		// Platform.getBundle returns null when no bundle with this id is installed, which gives
		// false.
		final Bundle plugin = Platform.getBundle(bundleID);
		if (plugin != null) {
			try {
				// start throws BundleException on failure; that is logged and false is returned.
				plugin.start();
				result = true;
			} catch (BundleException e) {
				UIRcpPlugin.log("Could not start bundle " + bundleID, e);
			}
		}
		return result;
	}

}
