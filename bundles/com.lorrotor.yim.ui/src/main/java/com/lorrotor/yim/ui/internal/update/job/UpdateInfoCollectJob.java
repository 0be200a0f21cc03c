/*
 * Checks for YIM/YFES updates in a non-user background job, at most once a day and only when
 * server communication is permitted, and records the check time in the plug-in preferences. The
 * collect operation fills an UpdateInfo that the job shares with it. If an included distribution
 * or an installed YFES exists, an update dialog is queued on the display thread when either part
 * is out of date; otherwise the YFES feature is installed silently. Failures end up in the status
 * returned by run.
 */
package com.lorrotor.yim.ui.internal.update.job;

import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.core.operation.job.UpdateInfo;
import com.lorrotor.yim.core.operation.job.UpdateInfoCollectOp;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.core.util.KnowThyselfUtil;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.core.util.update.UMUtil;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.internal.update.UpdateUITexts;
import com.lorrotor.yim.ui.internal.update.actions.UpdateYIM;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.core.IFeatureReference;

/**
 * This Job collects information about available YIM/YFES updates and calls the
 * Update dialog. 
 * 
 */
public class UpdateInfoCollectJob extends Job {

	/**
	 * 86,400,000 ms; canRun only lets a check proceed once more time than this has passed since
	 * the last one.
	 */
	private static final long DAY_IN_MILLIS = 1000L * 60 * 60 * 24;
	
	private final UpdateInfo info;
	private final UpdateInfoCollectOp collectOp;


	public UpdateInfoCollectJob() {
		super(UpdateUITexts.updateInfoCollectJob_name);
		this.info = new UpdateInfo();
		// The operation receives this same UpdateInfo instance, so after collectOp.run the job
		// reads the collected results from info.
		this.collectOp = new UpdateInfoCollectOp(info);
		setUser(false);
	}


	public boolean belongsTo(Object family) {
		
		boolean result = false;
		
		// The identity check against the singleton lets the job manager select these jobs by
		// family, for example to cancel or join them.
		if (family == UpdateInfoJobFamily.INSTANCE) {
			result = true;
		} 
		else {
			result = false;
		}
		return result;
	}

	
	protected IStatus run(IProgressMonitor monitor) {

		DefaultStatus result = new DefaultStatus();
		try {
			performRun(monitor);
		} 
		catch (InvocationTargetException itex) {
			YIMUI.log("Unexpected problem.", itex);
			result.setException(itex);
		} 
		catch (InterruptedException e) {
			result.setWarning("interrupted by user");
		}
		return result;
	}


	private void performRun(IProgressMonitor monitor) 
	throws InvocationTargetException, InterruptedException {
		
		if (canRun()) {
			// The timestamp is saved before collecting, so a failed or cancelled collection still
			// suppresses the next check for a day.
			saveTimeStamp();

			// Collect the update information.
			collectOp.run(monitor);
			
			if (MediumReader.hasIncludedDistribution() || isYFESInstalled()) {
				// The case when a YFES exists and has to be updated.

				boolean upToDate = info.isYIMUpToDate() && info.isYFESUpToDate();
				if (! upToDate) {
					// A cancellation during collection suppresses the dialog but does not undo the
					// saved timestamp.
					if (! monitor.isCanceled()) {
						showUpdateDialog(info);
					}
				}
			}
			else {
				// The case when we have a freshly installed YIM without a YFES. 
				// => YFES will be installed silently.
				silentlyInstallYFES();
			}
		}
	}
	
	
	private boolean isYFESInstalled() {

		boolean result = false;
		PluginVersionIdentifier currentYFESVersion = KnowThyselfUtil.getCurrentVersion(
				"com.lorrotor.yim.yfes");
		// A non-null version from KnowThyselfUtil is taken to mean the YFES plug-in is present.
		if (currentYFESVersion != null) {
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}


	private void silentlyInstallYFES() throws InvocationTargetException {
		
		IFeatureReference ref = info.getYFESFeatureReference();
		
		try {
			IProgressMonitor nullMon = new NullProgressMonitor();
			UMUtil.silentlyInstallFeature(ref, nullMon);
		} catch (CoreException cex) {
			String msg = cex.getMessage() != null ? cex.getMessage() : "Unspecified exception."; 
			// The CoreException is wrapped so that run logs it and attaches it to the status; a
			// null message is replaced by a fixed text.
			throw new InvocationTargetException(cex, msg);
		}
	}

	
	private boolean canRun() {
		
		boolean result = false;
		Preferences prefs = YIMUI.getDefault().getPluginPreferences();

		if (NetworkManager.isServerCommunicationPermitted()) {

			long lastRun = prefs.getLong("P_LAST_UPDATE_CHECK");
			long now = System.currentTimeMillis();
			// The absolute difference also counts a stored time in the future, such as one left
			// after the clock was set back, as elapsed time; with no stored value getLong returns
			// 0, so the first check runs.
			long timePassed = Math.abs(lastRun - now);
			if (timePassed > DAY_IN_MILLIS) {
				result = true;
			}
		}
		
		return result;
	}


	private void saveTimeStamp() {

		YIMUI plugin = YIMUI.getDefault();
		Preferences prefStore = plugin.getPluginPreferences();

		prefStore.setValue("P_LAST_UPDATE_CHECK", System.currentTimeMillis());
		plugin.savePluginPreferences();
	}


	private void showUpdateDialog(final UpdateInfo updateInfo) {

		if (updateInfo == null) {
			throw new IllegalArgumentException("updateInfo is null");
		}

		Runnable op = new Runnable() {
			public void run() {
				UpdateYIM action = new UpdateYIM();
				action.showUpdateSelectionDialog(updateInfo);
			}
		};

		Display display = PlatformUI.getWorkbench().getDisplay();
		// UI work must run on the display thread, and a disposed display, as at shutdown, means no
		// dialog is shown.
		if (! display.isDisposed()) {
			// Use an async call as we are called from a background job...
			display.asyncExec(op);
		}
	}
}
