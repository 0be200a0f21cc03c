package com.lorrotor.yim.ui.launcher.internal;

import com.lorrotor.launcher.ui.ILicenseHandler;

import java.util.Collection;

import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Asks the user, in the licence wizard, to accept the licences of the units a launch installs.
 */
public class YimLicenseHandler implements ILicenseHandler {

	@Override
	public boolean acceptLicenses(final Collection<IInstallableUnit> units, final IProvisioningPlan plan) {
		final boolean[] accepted = new boolean[1];
		final Display display = Display.getDefault();
		// The launch runs in a worker thread; the wizard needs the display's thread.
		display.syncExec(new Runnable() {
			public void run() {
				WizardDialog dialog = new WizardDialog(display.getActiveShell(), new LicenseAcceptWizard(units, plan));
				accepted[0] = dialog.open() == Window.OK;
			}
		});
		return accepted[0];
	}
}
