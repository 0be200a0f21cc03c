/*
 * Schedules one background system job, 90 seconds after run, that reports presence data to the
 * operation manager's IMonsoon. The data are an id kept in a file in the user's home folder, the
 * launcher flags, the current time in milliseconds, the login state, the slice id and the bundle
 * version. The job runs only once; an IOException is only logged, and the job still returns OK.
 */
package com.lorrotor.yim.ui.rcp.internal.initializers;

import com.lorrotor.client.common.util.IPlatformUtil;
import com.lorrotor.client.common.util.UniqueIdUtil;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.ui.base.UIPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PresenceInitializer implements Runnable {

	private static final String			JOB_NAME	= "Update Presence";
	private static final String			ID_FILE		= ".com.lorrotor.update.fingerprint";

	public void run() {
		// start a job to update presence
		Job presenceJob = new PresenceJob();
		presenceJob.setSystem(true);
		// wait 90 seconds before doing the first presence
		presenceJob.schedule(90000L);

	}

	class PresenceJob extends Job {

		public PresenceJob() {
			super(JOB_NAME);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				File idFile = new File(System.getProperty("user.home"), ID_FILE);
				String id = UniqueIdUtil.getExistingOrGenerateId(idFile);

				IPlatformUtil platform = PlatformUtil.getInstance();
				IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
				boolean logged_in = monsoon.isAuthenticated();
				// Epoch milliseconds converted to a decimal string.
				String timestamp = new Date().getTime() + "";
				// only the ID is necessary
				String slice_id = YimPlugin.getOperationManager().getSlice().getSliceID().getID();
				boolean started_launcher = UIPlugin.getDefault().startedWithLauncher();
				String yim_version = UIPlugin.getDefault().getBundle().getVersion().toString();
				monsoon.submitPresence(id, platform.isLorrotorLauncher(), timestamp, started_launcher, logged_in,
						slice_id, yim_version);
			} catch (IOException e) {
				// it is ok that presence is not working - only log the failure
				YimPlugin.log("Could not update presence.", e);
			}
			// Returns OK even after a logged IOException, and the job is never rescheduled.
			return Status.OK_STATUS;
		}

	}

}
