package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.IPreferenceNames;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.job.UserFeedbackJobListener;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;

/**
 * Standard wizard used to install one built profile
 */
public class InstallWizard extends Wizard implements IPreferenceNames {

	/**
	 * Contains all pieces of information gathered for this wizard.
	 */
	private final InstallWizardInfo info;

	/**
	 * Creates a new Install wizard with default options. Precisely, the 
	 * wizard is initialized to perform an extending installation without 
	 * platform update.
	 */
	public InstallWizard() {
		// Title
		this.setWindowTitle(UITexts.installWizard_title);
		
		// Progress Monitor
		this.setNeedsProgressMonitor(true);
		
		// Image
		final String imgKey = "WIZ_INSTALL";
		// The default page image is looked up by this key; pages without their own image use it.
		ImageDescriptor imgDesc = UIImages.getImageDescriptor(imgKey);
		this.setDefaultPageImageDescriptor(imgDesc);
		
		// These defaults replace the info's own default of PLATFORM_INSTALL, so the wizard opens
		// in extend mode with no platform update.
		info = new InstallWizardInfo(new InstallWizardValidator());
		
		info.setInstallMode(InstallWizardInfo.EXTEND_INSTALL);
		info.setUpdatePlatform(false);
	}
	
	/**
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		try {
			// InstallSelectionPage declares ClassNotFoundException, so both page creations sit
			// inside the try.
			addPage(new InstallSelectionPage(info));
			addPage(new InstallScenariosPage(info));
		} catch (final Throwable e) {
			// rethrow never returns normally. The throw only satisfies the compiler, and the
			// original throwable propagates unwrapped.
			throw InstallWizard.<RuntimeException>rethrow(e);
		}
	}
	
	/**
	 * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
	 */
	public void createPageControls(final Composite pageContainer) {
		super.createPageControls(pageContainer);

		// Use the dialogs background color
		pageContainer.setBackground(YIMUI.getBgColor());
	}
	
	/**
	 * Called if the <b>Finish</b> button is pressed. 
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		/*
		 * do the operation; an UserFeedbackJobListener will inform the user
		 */
		final Runnable operation = new Runnable() {
			public void run() {
				// Preferences are written before the job is created. writePrefs reports its own
				// failures in a dialog and does not throw, so the job is scheduled even then.
				info.writePrefs(getShell()); 
				final ComprehensiveInstallJob installJob = new ComprehensiveInstallJob(InstallWizard.this.info, getShell()
						.getDisplay());
				final IJobChangeListener jobListener = new UserFeedbackJobListener(installJob);
				installJob.addJobChangeListener(jobListener);
				installJob.schedule();
			}
		};
		// The runnable runs synchronously under a busy cursor. The install itself runs later as a
		// scheduled job.
		BusyIndicator.showWhile(getShell().getDisplay(), operation);

		// Always true, so the wizard closes without waiting for the job; UserFeedbackJobListener
		// reports the outcome.
		return true;

	}

	/**
	 * Rethrows the given throwable unchanged, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// Because of erasure, the cast to T is unchecked at runtime. With T inferred as
		// RuntimeException, checked throwables pass through undeclared.
		throw (T) thrown;
	}
	
}
