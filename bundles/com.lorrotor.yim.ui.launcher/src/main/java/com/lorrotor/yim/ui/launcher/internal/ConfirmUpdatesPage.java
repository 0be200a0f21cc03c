/*
 * Lets the user review the computed updates before launch, or launches directly when there is
 * nothing to review. Each time the page is shown, the helper calculates updates inside the wizard
 * container. A stack layout then shows either a plain label or a FilteredIUViewer filled with the
 * helper's non-critical updates and removed IUs. Back navigation depends on the same
 * pending-updates state, and calculation failures surface from setVisible as LauncherException.
 */
package com.lorrotor.yim.ui.launcher.internal;

import com.lorrotor.launcher.LauncherException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

class ConfirmUpdatesPage extends WizardPage {

	private final LocalProfileWizardHelper helper;

	private FilteredIUViewer viewer;

	private Composite control;

	private StackLayout stackLayout;

	private Composite noUpdatesAvailable;

	public ConfirmUpdatesPage(LocalProfileWizardHelper helper) {
		super("Review Updates");
		setTitle("Review updates");
		setMessage("You can review the updates that will be installed.");
		
		this.helper = helper;
	}

	public void createControl(Composite parent) {
		control = new Composite(parent, SWT.NONE);
		stackLayout = new StackLayout();

		control.setLayout(stackLayout);
		
		// Until setVisible chooses topControl, the stack shows neither the label composite nor the
		// viewer.
		viewer = new FilteredIUViewer();

		noUpdatesAvailable = new Composite(control, SWT.NONE);
		{
			noUpdatesAvailable.setLayout(new GridLayout());
			
			Label label = new Label(noUpdatesAvailable, SWT.NONE);
			label.setText("No updates will be installed.");
		}
		
		viewer.createControl(control);

		setControl(control);
	}

	@Override
	public IWizardPage getPreviousPage() {
		// With nothing pending there is no previous page, so the wizard offers no Back.
		if (!helper.updatesPending())
			return null;
		
		return super.getPreviousPage();
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			try {
				// Not forked and not cancelable, so the runnable runs on the UI thread and the
				// syncExec below runs its body right away.
				getContainer().run(false, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						helper.calculateUpdates(helper.getPerformUpdate(), monitor);

						monitor.done();

						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								if (!helper.updatesPending()) {
									setMessage("");
									stackLayout.topControl = noUpdatesAvailable;
									control.layout();
								}
								else {
									setMessage("You can review the updates that will be installed.");
									viewer.setUpdates(helper.getNonCriticalUpdates());
									viewer.setRemovedIUs(helper.getRemovedIUs());
									viewer.setLabelProvider(new IULabelProvider());
									// The viewer is refilled and its body contents created again
									// for the helper's profile on every showing.
									viewer.createBodyContents(helper.getProfile());
									stackLayout.topControl = viewer.getControl();
									control.layout();
								}
								
								// nothing to review: launch right away when the wizard may finish
								if (!helper.updatesPending()) {
									IWizard wizard = getWizard();
									if (wizard.canFinish()) {
										// Launch only when the wizard can finish and the page sits
										// in a WizardDialog; otherwise the "no updates" label
										// stays shown.
										if (getContainer() instanceof WizardDialog) {
											helper.launch();
										}
									}
								}
							}
						});
					}
				});
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				// As on the optional updates page, a failed calculation leaves setVisible as
				// LauncherException.
				throw new LauncherException(e);
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw new LauncherException(e);
			}
		}
	}
}
