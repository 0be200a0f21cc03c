/*
 * Runs the feature installation for the user: it refreshes the UI through UIUpdateJob, checks that
 * at least one scheduled feature reference needs installing, asks the user to accept licenses,
 * then schedules an InstallFeaturesJob in the background. The second UIUpdateJob is scheduled as
 * soon as the install job has been scheduled, not when it finishes. When the install job ends with
 * no failure cause and an OK status while the application is self-targeting, the user is offered a
 * restart on the UI thread.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.job.InstallFeaturesJob;
import com.lorrotor.yim.core.operation.job.RunningInstallation;
import com.lorrotor.yim.core.util.KnowThyselfUtil;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.actions.job.UIUpdateJob;
import com.lorrotor.yim.ui.actions.job.UserFeedbackJobListener;
import com.lorrotor.yim.ui.components.ConfirmLicenseDialog;
import com.lorrotor.yim.ui.internal.actions.UIAction;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.update.core.IFeatureReference;

public class StartInstallation extends UIAction
{
	public StartInstallation()
	{
		initUITexts();
	}
	
	public void run()
	{
		new UIUpdateJob().schedule();
		performFeaturesInstall();
		new UIUpdateJob().schedule();
	}
	
	private void performFeaturesInstall()
	{
		if (!nothingToInstall())
		{
			if (licensesAccepted())
			{
				final InstallFeaturesJob installJob;
				try {
					installJob = new InstallFeaturesJob();
				} catch (ClassNotFoundException e) {
					// The checked exception is rethrown as an Error, so callers of run need not
					// declare or catch it.
					throw new NoClassDefFoundError(e.getMessage());
				}
				scheduleInstallJob(installJob);
			}
		}
	}
	
	private boolean nothingToInstall()
	{
		// The || short-circuits, so allUpToDate and its dialog run only when nothingSelected found
		// a feature reference; at most one information dialog appears.
		if (nothingSelected() || allUpToDate())
			return true;
		else
			return false;
	}
	
	private boolean nothingSelected()
	{
		boolean result = true;
		final Object[] objs = OperationManager.getInstance().getScheduledObjects();
		for (int i = 0; result && i < objs.length; i++)
		{
			if (objs[i] instanceof IFeatureReference)
				result = false;
		}
		if (result)
		{
			final String title = UITexts.startInstallation_dlgTitle;
			final String message = UITexts.startInstallation_dlgMessage;
			MessageDialog.openInformation(getShell(), title, message);
		}
		return result;
	}
	
	private boolean allUpToDate()
	{
		// Example: scheduled objects {scenario, ref A} with selectToInstall(A) false give
		// nothingSelected false but allUpToDate true, so the second dialog appears and no job
		// starts.
		boolean result = true;
		final Object[] objs = OperationManager.getInstance().getScheduledObjects();
		for (int i = 0; result && i < objs.length; i++)
		{
			if (objs[i] instanceof IFeatureReference)
				if (ModelUtil.selectToInstall((IFeatureReference) objs[i]))
					result = false;
		}
		if (result)
		{
			final String title = UITexts.startInstallation_dlgTitle2;
			final String message = UITexts.startInstallation_dlgMessage2;
			MessageDialog.openInformation(getShell(), title, message);
		}
		return result;
	}
	
	private boolean licensesAccepted()
	{
		boolean result = false;
		final ConfirmLicenseDialog dlg = new ConfirmLicenseDialog(getShell());
		if (dlg.open() == Dialog.OK)
			result = true;
		return result;
	}
	
	private void scheduleInstallJob(final InstallFeaturesJob job)
	{
		job.setName(UITexts.startInstallation_jobName);
		job.setUser(true);
		// KEEP_PROPERTY false lets the progress view drop the finished job; the
		// RunningInstallation rule keeps it from running alongside jobs whose rules conflict.
		job.setProperty(IProgressConstants.KEEP_PROPERTY, Boolean.FALSE);
		job.setRule(new RunningInstallation());
		job.addJobChangeListener(new UserFeedbackJobListener(job));
		job.addJobChangeListener(new JobChangeAdapter()
		{
			public void done(final IJobChangeEvent event)
			{
				// A non-OK result, such as a cancel, or a recorded failure cause means no restart
				// is offered.
				final Throwable throwable = job.getFailureCause();
				final IStatus status = event.getResult();
				if (throwable == null && status.isOK()
				    && KnowThyselfUtil.isSelfTargeting())
				{
					performRestart();
				}
			}
		});
		job.schedule();
	}
	
	/**
	 * In some cases (self-targeting), YIM has to restart
	 * in order for the modifications to become active.
	 */
	final void performRestart()
	{
		final Runnable op = new Runnable()
		{
			public void run()
			{
				final String title = UITexts.startInstallation_restartTitle;
				final String message = UITexts.startInstallation_restartMessage;
				// NLS.bind substitutes the product name for the message's first placeholder.
				final String boundMessage = NLS.bind(message, getAppName());
				final Shell shell = getShell();
				if (MessageDialog.openQuestion(shell, title, boundMessage))
				{
					final IWorkbench workbench = PlatformUI.getWorkbench();
					workbench.restart();
				}
			}
		};
		// done may be called off the UI thread, so the question dialog runs through syncExec,
		// which blocks the calling thread until the user answers.
		Display.getDefault().syncExec(op);
	}
	
	/**
	 * @return The product's name or a default text, iff no product was found.
	 */
	private String getAppName()
	{
		String result = UITexts.startInstallation_defaultAppName;
		final IProduct product = Platform.getProduct();
		if (product != null)
		{
			result = product.getName();
		}
		return result;
	}
	
	private void initUITexts()
	{
		setText(UITexts.startInstallation_text);
		setToolTipText(UITexts.startInstallation_tooltipText);
	}
}
