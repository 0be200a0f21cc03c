/*
 * Runnable that, when the running installation is a local profile and not the launcher, starts a
 * one-time update check and then a background system job that detects whether the local profile
 * has changed. The one-time check is guarded by a static flag under a static lock, so it runs at
 * most once while the class is loaded. The job pings, reads the local profile, and compares its
 * contents against a hash kept in cache.xml in the install location. A change starts
 * ProvisioningInitializer and queues a restart notification; otherwise the same check is scheduled
 * again one hour later. Accepting the notification opens RestartOrDelayDialog, which can restart
 * the profile.
 */
package com.lorrotor.yim.ui.rcp.internal.initializers;

import com.lorrotor.client.common.model.UnreadableProfileException;
import com.lorrotor.client.common.util.IPlatformUtil;
import com.lorrotor.client.common.util.IResourceChangeChecker;
import com.lorrotor.client.common.util.ResourceChangeChecker;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.IMonsoonTeamDB;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.SliceUtil;
import com.lorrotor.yim.core.profile.ProvisioningUtil;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.ui.base.Restart;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.LorrotorJob;
import com.lorrotor.yim.ui.rcp.internal.notify.INotification;
import com.lorrotor.yim.ui.rcp.internal.notify.NotifyService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CheckForUpdates implements Runnable {

	private static Object							lock						= new Object();
	/**
	 * In milliseconds: 3,600,000 ms is one hour, the delay before each rescheduled check.
	 */
	private static final int						REMIND_TIME					= 3600000;
	private static final String						JOB_NAME					= "Checking for profile updates";

	/**
	 * Shared token whose identity and hashCode back the notification's equals and hashCode, so
	 * notifications from separate checks compare equal.
	 */
	protected static final Object					NOTIFICATION				= new Object();

	private final IOperationManager					oma							= YimPlugin.getOperationManager();

	private static boolean							alreadyRanCheckForUpdates	= false;

	/**
	 * Check for updates once and run again in an hour.
	 */
	public void run() {
		// The first background check starts one second after this call.
		run(1000);
	}

	private void singleCheckForUpdates() {
		// The flag is tested and set inside the lock, so concurrent callers cannot both pass;
		// every later call returns at once, even when this first check leaves early.
		synchronized (lock) {
			if (alreadyRanCheckForUpdates) {
				return;
			}
			alreadyRanCheckForUpdates = true;
		}
		final IMonsoon monsoon = oma.getMonsoon();
		try {
			boolean checkForUpdates = monsoon.getConfiguration().getCheckLorrotor6RepositoriesForUpdates();
			if (!checkForUpdates) {
				// no automatic checks - exit
				return;
			}
			// p2 works on the running installation once the operation manager is initialized
			Job.getJobManager().join(IOperationManager.JOB_OPMAN_INIT, null);
			// The check itself is posted to the UI thread and runs after this method returns,
			// reading the local profile fresh at that point.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						// we need to reread the profile in order to have the latest data
						final ILorrotorProfile profile = ProvisioningUtil.getLocalProfile(monsoon).getLorrotorProfile();
						oma.getInstallManager().performCheckForUpdates(profile, oma.getMonsoon(), false);
					} catch (UnreadableProfileException e2) {
						e2.printStackTrace();
					}
				}
			});
		} catch (com.lorrotor.model.persistence.OfflineException e1) {
			// can't check if there are updates when we are offline
		} catch (InterruptedException e) {
			// no check when the start-up is interrupted
		}
	}

	private void run(int delay) {
		IPlatformUtil util = PlatformUtil.getInstance();
		// Returns before any check or job is scheduled, so in this case no hourly reschedule ever
		// happens either.
		if (!util.isLocalProfileYIM() || util.isLorrotorLauncher()) {
			// we are not running a profile -> no update check needed
			return;
		}

		singleCheckForUpdates();

		// enable updating in background
		Job job = new Job(JOB_NAME) {

			// don't run at the same time as all other init jobs
			@Override
			public boolean belongsTo(Object family) {
				// Reporting membership in these families makes joins or cancels on
				// LorrotorJob.FAMILY or the initializers family include this job.
				if (family == LorrotorJob.FAMILY || family == RunInitializersOnStartup.INITIALIZERS_FAMILY) {
					return true;
				}
				return false;
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus result = Status.OK_STATUS;
				// The total is 33 work units, of which the steps report 1+1+5+6 = 13 before done.
				monitor.beginTask(JOB_NAME, 33);
				IMonsoon monsoon = oma.getMonsoon();

				monitor.subTask("Are we online?");
				// Each early return here and below (no ping, no local profile, unreadable profile)
				// ends the job without rescheduling, so the hourly checks stop there.
				if (!monsoon.ping()) {
					return Status.CANCEL_STATUS;
				}
				monitor.worked(1);
				boolean recheck = false;

				monitor.subTask("Is a local profile available?");
				if (!ProvisioningUtil.hasLocalProfile()) {
					return Status.CANCEL_STATUS;
				}
				monitor.worked(1);

				monitor.subTask("Trying to read the local profile?");
				ILocalProfile profile = null;
				try {
					profile = ProvisioningUtil.getLocalProfile(monsoon);
				} catch (UnreadableProfileException e) {
					return new Status(Status.WARNING, "com.lorrotor.yim.ui.base", "Unable to read local profile ", e);
				}
				monitor.worked(5);

				monitor.subTask("Checking cache");
				Location location = Platform.getInstallLocation();
				if (location != null) {
					URL cacheLocation = location.getURL();
					if (cacheLocation != null) {
						// cache.xml sits in the install location's URL path; if the location, its
						// URL or the file is missing, recheck stays false and the check is only
						// rescheduled.
						File f = new Path(cacheLocation.getPath()).append("cache.xml").toFile();
						if (f.isFile()) {
							try {

								final ISlice profileSlice = SliceUtil.resolveSlice(profile, monsoon, false);

								// we only use the hash check
								final IResourceChangeChecker checker = ResourceChangeChecker.getInstance(f);
								String profileDigest = checker.getPreviousValue("content_hash");
								// A stored content_hash selects hashing the raw profile document,
								// taken from the team DB for shared profiles or from the local
								// file otherwise; an empty one falls back to hashing the
								// serialized profile plus the slice id under the profile id key.
								if (!profileDigest.isEmpty()) {
									InputStream input = null;
									try {
										if (profile.getShared()) {
											try {
												IMonsoonTeamDB teamDB = monsoon.getTeamDB(profile.getTeamID());
												input = teamDB.readDocument(profile.getLorrotorProfile().getId(), true);
											} catch (OfflineException e) {
												// Being offline while reading a shared profile
												// counts as a change.
												recheck = true;
											}
										} else {
											input = new FileInputStream(profile.getFile());
										}
										recheck = checker.checkHashChanged("content_hash", input, false);
									} finally {
										if (input != null) {
											input.close();
										}
									}
								} else {

									// TODO this check is fundamentally broken
									// use the profile as the cache persistence
									String serializedProfile = Monsoon.serialize(profile.getLorrotorProfile());

									// serialization does not contain the
									// sliceID, so
									// we add it as well in order to be able to
									// detect of a slice change has occurred as
									// well.
									serializedProfile += profileSlice.getSliceID();
									recheck = checker.checkHashChangedBroken(profile.getLorrotorProfile().getId(),
											serializedProfile);
								}
							} catch (Exception e) {
								// Any failure in the cache comparison is only logged, and the
								// profile then counts as unchanged.
								UIPlugin.log("Unable to use lorrotor cache.", e);
							}
						}
					}
				}
				monitor.worked(6);

				// Only a changed profile gets the provisioning run and the notification;
				// addNotification also schedules the next check, so both branches keep the hourly
				// cycle going.
				if (recheck) {
					// initialize Update Check
					new ProvisioningInitializer().run();

					// add a notification to the notification queu
					addNotification();
				} else {
					// reschedule the check
					new CheckForUpdates().run(REMIND_TIME);
				}
				monitor.done();
				return result;
			}
		};
		job.setSystem(true);
		job.schedule(delay);
	}

	private void addNotification() {
		NotifyService.getInstance().addNotification(new INotification() {
			// Captures the notification itself so the inner Runnable can remove it, because inside
			// that Runnable this refers to the Runnable.
			final INotification outerThis = this;

			public String getName() {
				return "Your Profile has changed.";
			}

			public String getTooltip() {
				return "We recommend to restart your Profile.";
			}

			public IStatus run() {
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						RestartJob restartJob = new RestartJob();
						restartJob.schedule();

						NotifyService.getInstance().removeNotification(outerThis);
					}

				});

				return Status.OK_STATUS;
			}

			@Override
			public boolean equals(Object obj) {
				// Equal to the NOTIFICATION token and to every instance of this same anonymous
				// class, with a matching hashCode, so notifications created by separate checks
				// compare equal.
				if (NOTIFICATION == obj || (obj != null && obj.getClass() == getClass())) {
					return true;
				}
				return false;
			}

			@Override
			public int hashCode() {
				return NOTIFICATION.hashCode();
			}

		});

		// reschedule the check
		new CheckForUpdates().run(REMIND_TIME);
	}

	private class RestartJob extends Job {

		public RestartJob() {
			super("Restart Workbench");
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// The job hands the dialog back to the UI thread, because SWT widgets must be created
			// there.
			Display.getDefault().asyncExec(new RestartRunnable());
			return Status.OK_STATUS;
		}

	}

	private class RestartRunnable implements Runnable {

		public void run() {
			// A temporary parent shell owns the dialog and is disposed in finally, whatever the
			// answer was.
			Shell parent = new Shell(Display.getDefault());
			try {
				RestartOrDelayDialog restartDialog = new RestartOrDelayDialog(parent);
				int result = restartDialog.open();
				// Only "Restart now" (OK_ID) restarts; "Later" does nothing further.
				if (result == RestartOrDelayDialog.OK) {
					Restart.restartCurrentProfileWithLauncher(parent, CheckForUpdates.this.oma.getMonsoon());
				}
			} finally {
				parent.dispose();
			}
		}

	}

}
