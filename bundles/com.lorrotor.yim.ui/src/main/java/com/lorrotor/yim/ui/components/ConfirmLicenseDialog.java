/*
 * Wizard dialog hosting a ConfirmLicenseWizard, with a requested page size of 240 by 320 pixels.
 */
package com.lorrotor.yim.ui.components;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class ConfirmLicenseDialog extends WizardDialog {

	public ConfirmLicenseDialog(Shell shell) {
		super(shell, new ConfirmLicenseWizard());
		setPageSize(240, 320);
	}

}
