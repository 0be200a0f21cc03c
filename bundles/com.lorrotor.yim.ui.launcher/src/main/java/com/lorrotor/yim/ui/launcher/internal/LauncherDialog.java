/*
 * Runs the launcher wizard in a dialog that shows either the full wizard or, when the helper
 * supplies exactly one page, a borderless splash made of that page alone. The constructor installs
 * a finish trigger on the shared helper that posts finishPressed to the UI thread, so helper code
 * on any thread can finish the wizard. In splash mode open() posts that trigger before the event
 * loop starts, so the launch begins as soon as the dialog is up. Long-running work goes through
 * run(), which in splash mode with a helper-supplied monitor reports progress there instead of in
 * the dialog's own progress part.
 */
package com.lorrotor.yim.ui.launcher.internal;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LauncherDialog extends WizardDialog{

	private Image shellImage;
	private final LocalProfileWizardHelper helper;

	public LauncherDialog(final Shell shell, final LocalProfileWizardHelper helper, final File workspace) {
		super(shell, new LauncherWizard(helper, workspace));
		this.helper = helper;
		setPageSize(250, 250);
		// The trigger must be set here, before open(), because splash-mode open() and the helper's
		// launch() both run it and would fail on null.
		helper.setFinishTrigger(new Runnable(){
			@Override
			public void run() {
				// asyncExec defers finishPressed to the UI thread's event loop, whichever thread
				// calls the trigger.
				getShell().getDisplay().asyncExec(new Runnable(){
					@Override
					public void run() {
						finishPressed();
					}
				});
			}
		});
	}

	@Override
	public boolean close() {
		boolean closed = super.close();
		// The shell image is disposed only when the close really happened; a vetoed close leaves
		// the shell still showing it.
		if(closed && shellImage != null){
			shellImage.dispose();
			shellImage = null;
		}
		return closed;
	}

	@Override
	public int open() {
		if (isSplashMode()) {
			Display.getDefault().asyncExec(helper.getFinishTrigger());
		}
		return super.open();
	}

	@Override
	public void run(final boolean fork, final boolean cancelable, final IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
		if (isSplashMode() && helper.getProgressMonitor() != null) {
			// In splash mode createContents skips the wizard layout, so the dialog's own progress
			// part is never built and the helper's monitor receives the progress instead.
			ModalContext.run(runnable, fork, helper.getProgressMonitor(), Display.getDefault());
		} else {
			super.run(fork, cancelable, runnable);
		}
	}

	public void setCanCancel(final boolean canCancel){
		if (getButton(IDialogConstants.CANCEL_ID) != null) {
			getButton(IDialogConstants.CANCEL_ID).setEnabled(canCancel);
		}
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		if(shellImage == null){
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.lorrotor.launcher", "images/launcher_4_32x32x32.png");
			if (descriptor != null) {
				shellImage = descriptor.createImage();
			} else {
				shellImage = ImageDescriptor.getMissingImageDescriptor().createImage();
			}
		}
		newShell.setImage(shellImage);

	}

	@Override
	protected Button createButton(final Composite parent, final int id, String label, final boolean defaultButton) {
		if (id == IDialogConstants.FINISH_ID) {
			label = "Launch";
		}
		return super.createButton(parent, id, label, defaultButton);
	}

	@Override
	protected Control createContents(final Composite parent) {
		Control result = null;
		if (isSplashMode()) {
			IWizardPage pages = helper.getPages()[0];
			pages.createControl(parent);
			result = pages.getControl();
		} else {
			result = super.createContents(parent);
		}
		return result;
	}

	@Override
	protected ProgressMonitorPart createProgressMonitorPart(final Composite composite, final GridLayout pmlayout) {
		return new ProgressMonitorPart(composite, pmlayout, SWT.DEFAULT) {
			@Override
			public void subTask(final String name) {
				// Blank sub-task names are ignored so the label keeps its last text; non-blank
				// ones update the task name later on the UI thread.
				if (name.trim().length() > 0) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							setTaskName(name);
						}
					});
				}
			}
		};
	}

	@Override
	protected Point getInitialLocation(final Point mySize) {
		Rectangle displayBounds = Display.getDefault().getBounds();
		// Centers on the whole display: a 1920x1080 display and a 400x300 dialog give (760, 390).
		int x = (displayBounds.width - mySize.x) / 2;
		int y = (displayBounds.height - mySize.y) / 2;
		return new Point(x, y);
	}

	@Override
	public int getShellStyle() {
		int result = 0;
		if (isSplashMode()) {
			// NO_TRIM drops the title bar and border, giving the splash its bare look.
			result = SWT.NO_TRIM;
		} else {
			result = super.getShellStyle();
		}
		return result;
	}

	private boolean isSplashMode() {
		// Decided on every call from the helper's page count; exactly one page means splash mode.
		if (helper.getPages().length == 1) {
			return true;
		}
		return false;
	}

}
