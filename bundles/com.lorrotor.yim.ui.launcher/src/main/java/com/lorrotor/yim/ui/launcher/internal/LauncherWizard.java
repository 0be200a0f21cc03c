/*
 * Wizard whose pages all come from the shared LocalProfileWizardHelper and whose finish runs the
 * helper's launch executor in the container with a progress monitor. performFinish creates a
 * license handler, asks the helper for the executor for the given workspace and runs it forked and
 * cancelable; hosted in LauncherDialog, that progress may go to the helper's monitor instead of
 * the dialog's.
 */
package com.lorrotor.yim.ui.launcher.internal;

import com.lorrotor.launcher.IExecutorWithProgress;
import com.lorrotor.launcher.LauncherException;
import com.lorrotor.launcher.ui.LocalProfileHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

class LauncherWizard extends Wizard {

	private final LocalProfileWizardHelper helper;
	private Image defaultPageImage;
	private final File workspace;

	public LauncherWizard(final LocalProfileWizardHelper helper, final File workspace) {
		this.helper = helper;
		this.workspace = workspace;
	}

	@Override
	public void addPages() {
		for (IWizardPage page : helper.getPages()) {
			addPage(page);
		}
	}

	@Override
	public boolean canFinish() {
		// For a LocalProfileHelper, Finish is enabled only while the confirm-updates page is
		// showing, regardless of page completion; other helpers use Wizard's rule that every page
		// be complete.
		if (helper instanceof LocalProfileHelper) {
			IWizardPage page = getContainer().getCurrentPage();
			if (page instanceof ConfirmUpdatesPage) {
				return true;
			} else {
				return false;
			}
		} else {
			return super.canFinish();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (defaultPageImage != null) {
			defaultPageImage.dispose();
			defaultPageImage = null;
		}
	}

	@Override
	public Image getDefaultPageImage() {
		// Built on first request and released in dispose; a missing resource falls back to the
		// missing-image placeholder so a non-null image is returned.
		if (defaultPageImage == null) {
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.lorrotor.launcher", "/images/install.png"); //$NON-NLS-1$
			if (descriptor != null) {
				defaultPageImage = descriptor.createImage();
			} else {
				defaultPageImage = ImageDescriptor.getMissingImageDescriptor().createImage();
			}
		}
		return defaultPageImage;
	}

	@Override
	public String getWindowTitle() {
		return "Lorrotor Updates";
	}

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}

	@Override
	public boolean performFinish() {

		int length = helper.getPages().length;
		IRunnableWithProgress operation = new IRunnableWithProgress(){
			@Override
			public void run(final IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
				YimLicenseHandler licenseHandler = new YimLicenseHandler();
				IExecutorWithProgress op = helper.getLaunchRunnable(licenseHandler, workspace);
				op.run(monitor);
			}
		};

		try {
			// fork=true runs the launch off the UI thread and cancelable=true lets the user cancel
			// through the monitor.
			getContainer().run(true, true, operation);
			return true;
		} catch (InterruptedException exc) {
			return false;
		} catch (Exception exc) {
			Plugin.log(exc);
			throw new LauncherException(exc);
		}

	}

}
