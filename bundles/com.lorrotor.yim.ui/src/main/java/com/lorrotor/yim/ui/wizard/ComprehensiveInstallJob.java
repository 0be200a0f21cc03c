package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.job.IFailureProvidingJob;
import com.lorrotor.yim.core.operation.job.InstallFeaturesJob;
import com.lorrotor.yim.core.operation.job.OperationJobFamily;
import com.lorrotor.yim.core.operation.job.PlatformInstaller;
import com.lorrotor.yim.core.operation.job.RunningInstallation;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.actions.AddToSchedule;
import com.lorrotor.yim.ui.components.ConfirmLicenseDialog;
import com.lorrotor.yim.ui.internal.util.ScheduleUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.update.core.IFeatureReference;

/**
 * Performs everything an {@link InstallWizardInfo} asks for: it installs the 
 * platform if the info is in {@link InstallWizardInfo#PLATFORM_INSTALL} mode, 
 * then puts the features of the info's scenarios on the schedule and installs 
 * them into the target with an {@link InstallFeaturesJob}.
 * <p>
 * Like the InstallFeaturesJob, the outcome is only provided by 
 * {@link #getFailureCause()}.
 */
public class ComprehensiveInstallJob extends Job implements IFailureProvidingJob {

	/**
	 * The pieces of information gathered by the wizard.
	 */
	private final InstallWizardInfo info;
	
	/**
	 * The display used for scheduling and for the license confirmation.
	 */
	private final Display display;
	
	/**
	 * The failure encountered during execution, <code>null</code> on success.
	 */
	private Throwable failureCause;
	
	/**
	 * The features job currently run by this job, if any; cancelled along with this job.
	 */
	private volatile Job featuresJob;

	/**
	 * Creates a new user job that installs according to the given info.
	 * <p>
	 * @param info the install wizard info
	 * @param display the display to run user interaction in
	 */
	public ComprehensiveInstallJob(final InstallWizardInfo info, final Display display) {
		super(UITexts.comprehensiveInstallJob_taskTitle);
		this.info = info;
		this.display = display;
		setUser(true);
		// The finished job is not kept in the progress view.
		setProperty(IProgressConstants.KEEP_PROPERTY, Boolean.FALSE);
		// No other installation runs at the same time. The features job run from here has no 
		// rule, so it does not wait for this one.
		setRule(new RunningInstallation());
	}

	/**
	 * @see com.lorrotor.yim.core.operation.job.IFailureProvidingJob#getFailureCause()
	 */
	public Throwable getFailureCause() {
		return failureCause;
	}

	/**
	 * Belongs to the family of all operation jobs, like the InstallFeaturesJob.
	 * 
	 * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
	 */
	public boolean belongsTo(final Object family) {
		return family == OperationJobFamily.INSTANCE;
	}

	/**
	 * @see org.eclipse.core.runtime.jobs.Job#canceling()
	 */
	protected void canceling() {
		final Job job = featuresJob;
		if (job != null)
			job.cancel();
	}

	/**
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(final IProgressMonitor monitor) {
		final SubMonitor progress = SubMonitor.convert(monitor, UITexts.comprehensiveInstallJob_taskTitle, 2);
		IStatus result = new DefaultStatus();
		try {
			if (info.isInstallMode(InstallWizardInfo.PLATFORM_INSTALL)) {
				progress.subTask(UITexts.comprehensiveInstallJob_platformSubtask);
				final IStatus status = PlatformInstaller.install(info.updatePlatform(), progress.newChild(1));
				if (status.matches(IStatus.ERROR))
					failureCause = new CoreException(status);
			} else {
				progress.worked(1);
			}
			
			// Features are only installed on top of a good platform.
			if (failureCause == null && !progress.isCanceled() && info.getScenarios().length > 0) {
				progress.subTask(UITexts.comprehensiveInstallJob_featureSubtask);
				result = installFeatures(progress.newChild(1));
			}
		} catch (final Exception ex) {
			failureCause = ex;
		} finally {
			featuresJob = null;
			progress.done();
		}
		
		if (progress.isCanceled())
			result = Status.CANCEL_STATUS;
		return result;
	}

	/**
	 * Puts the features of the info's scenarios on the schedule, lets the user 
	 * confirm the licenses and installs the schedule with an InstallFeaturesJob.
	 * <p>
	 * @param monitor the progress monitor
	 * @return the job status; {@link Status#CANCEL_STATUS} if the user did not 
	 * accept the licenses.
	 * @throws Exception if the features job cannot be created or waiting for it 
	 * is interrupted
	 */
	private IStatus installFeatures(final IProgressMonitor monitor) throws Exception {
		// Problems with the medium or the target are reported through the failure cause.
		final IStatus pathStatus = OperationManager.getInstance().validateAllPaths(false);
		if (pathStatus.matches(IStatus.ERROR)) {
			failureCause = new CoreException(pathStatus);
			return new DefaultStatus();
		}

		final IFeatureReference[] featureRefs = ScheduleUtil.collectFeatureRefs(info.getScenarios());
		// [0]: something to install, [1]: licenses accepted.
		final boolean[] answers = new boolean[2];
		display.syncExec(new Runnable() {
			public void run() {
				// The user chose the scenarios in the wizard, so dependencies are added without 
				// asking.
				final AddToSchedule addAction = new AddToSchedule(featureRefs);
				addAction.setInteractive(false);
				addAction.run();
				
				answers[0] = hasFeaturesToInstall();
				if (answers[0])
					answers[1] = new ConfirmLicenseDialog(display.getActiveShell()).open() == Dialog.OK;
			}
		});
		
		// Everything is up to date: nothing left to do.
		if (!answers[0])
			return new DefaultStatus();
		if (!answers[1])
			return Status.CANCEL_STATUS;

		final InstallFeaturesJob job = new InstallFeaturesJob();
		job.setName(UITexts.comprehensiveInstallJob_featureSubtask);
		job.setProperty(IProgressConstants.KEEP_PROPERTY, Boolean.FALSE);
		featuresJob = job;
		// This job may have been cancelled before the features job was known.
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;
		
		job.schedule();
		job.join();
		failureCause = job.getFailureCause();
		
		return new DefaultStatus();
	}

	/**
	 * Indicates, whether the schedule holds a feature that is to be installed.
	 * <p>
	 * @return <code>true</code> if a scheduled feature is not installed or up to date yet.
	 */
	final boolean hasFeaturesToInstall() {
		boolean result = false;
		final Object[] objs = OperationManager.getInstance().getScheduledObjects();
		for (int i = 0; !result && i < objs.length; i++) {
			if (objs[i] instanceof IFeatureReference)
				result = ModelUtil.selectToInstall((IFeatureReference) objs[i]);
		}
		return result;
	}
	
}
