/*
 * Shows a holding wizard page with the launcher logo and a progress area, then hands control to
 * the helper once the page appears. createControl builds the widgets and leaves the page
 * incomplete, and setVisible(true) schedules a background job whose only work is to queue
 * helper.showSecondPage on the display thread.
 */
package com.lorrotor.yim.ui.launcher.internal;

import com.lorrotor.launcher.LorrotorLauncher;
import com.lorrotor.launcher.ui.ProgressComposite;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

class CheckingForUpdatesPage extends WizardPage {

	private final LocalProfileWizardHelper helper;

	private ProgressComposite monitor;

	private LocalResourceManager manager;


	protected CheckingForUpdatesPage(LocalProfileWizardHelper helper) {
		super("CheckingUpdates");
		this.helper = helper;
		
		setTitle("Preparing installation");
		setMessage("Please wait while Lorrotor assembles component information...");
		
		// Images made through this manager are freed in dispose, so the logo created in
		// createControl lives as long as the page.
		manager = new LocalResourceManager(JFaceResources.getResources());
	}

	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(1, false));
		
		// setEnabled is overridden with an empty body, so enable or disable calls leave this label
		// as it is.
		CLabel message = new CLabel(control, SWT.WRAP) {
			@Override
			public void setEnabled(boolean enabled) {
			}
		};
		
		message.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

		URL url = FileLocator.find(LorrotorLauncher.getDefault().getContext().getBundle(), new Path("images/logo.png"), null);
		Image image = manager.createImage(ImageDescriptor.createFromURL(url));
		message.setImage(image);
		
		monitor = new ProgressComposite(control, SWT.NONE);
		monitor.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));

		// The page never marks itself complete, so leaving it happens through the helper rather
		// than the Next button.
		setPageComplete(false);

		setControl(control);
	}

	@Override
	public void dispose() {
		manager.dispose();
		super.dispose();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// A new job is scheduled each time the page becomes visible.
			Job job = new Job("Collecting Updates") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// The job runs on a worker thread, so the helper call is queued on the display
					// thread; asyncExec returns at once and the job finishes with OK without
					// waiting for it.
					getShell().getDisplay().asyncExec(new Runnable() {

						public void run() {
							helper.showSecondPage();
						}
						
					});
					
					return Status.OK_STATUS;
				}
			};
			job.schedule();			
		}
	}
}
