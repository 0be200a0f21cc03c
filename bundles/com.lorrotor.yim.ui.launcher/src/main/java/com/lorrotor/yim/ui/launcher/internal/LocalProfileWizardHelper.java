/*
 * Extends the launcher's profile helper with the three wizard pages of the update flow: checking
 * for updates, choosing optional updates and confirming, in that order. The page array is built
 * once and shared by LauncherWizard and LauncherDialog, while the finish trigger and progress
 * monitor are set by other code and read there. showSecondPage completes the checking page and
 * then either launches directly, when everything is to be installed, or moves the wizard to the
 * optional-updates page.
 */
package com.lorrotor.yim.ui.launcher.internal;

import com.lorrotor.launcher.ui.LocalProfileHelper;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.persistence.IMonsoon;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

public class LocalProfileWizardHelper extends LocalProfileHelper{

	private final IWizardPage chooseOptionalUpdatesPage = new SelectOptionalUpdates(this);
	private final IWizardPage reviewUpdatesPage = new ConfirmUpdatesPage(this);
	private final WizardPage checkingForUpdatesPage = new CheckingForUpdatesPage(this);
	/**
	 * Built lazily by getPages; the same array backs the wizard's page list and the dialog's
	 * one-page splash check.
	 */
	private IWizardPage[] pages;
	private IProgressMonitor progressMonitor;
	private Runnable finishTrigger;

	public LocalProfileWizardHelper(final IProvisioningAgent agent, final ILocalProfile localProfile, final IMonsoon monsoon,
			final List<String> args, final ISlice currentSlice) {
		super(agent, localProfile, monsoon, args, currentSlice);
	}

	@Override
	public boolean canLaunch() {
		return true;
	}

	@Override
	public IWizardPage[] createPages() {
		return new IWizardPage[]{checkingForUpdatesPage, chooseOptionalUpdatesPage, reviewUpdatesPage};
	}

	public IWizardPage getChooseOptionalUpdatesPage() {
		return chooseOptionalUpdatesPage;
	}

	public Runnable getFinishTrigger() {
		return finishTrigger;
	}

	public IWizardPage[] getPages() {
		if (pages == null) {
			pages = createPages();
		}
		return pages;
	}

	@Override
	public void launch() {
		checkingForUpdatesPage.setPageComplete(false);
		// Needs setFinishTrigger to have been called first, as LauncherDialog's constructor does,
		// or this throws NullPointerException.
		finishTrigger.run();
	}

	public void setFinishTrigger(final Runnable runnable) {
		this.finishTrigger = runnable;
	}

	public void showSecondPage() {
		checkingForUpdatesPage.setPageComplete(true);
		// The else branch reaches the container through the review page's wizard, so the pages
		// must already be added to a wizard that sits in a dialog.
		if (isInstallEverything()) {
			launch();
		} else {
			// show the optional updates page
			reviewUpdatesPage.getWizard().getContainer().showPage(chooseOptionalUpdatesPage);
		}
	}

	protected IProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	protected void setProgressMonitor(final IProgressMonitor monitor) {
		this.progressMonitor = monitor;
	}

}
