/*
 * Wizard with one ConfirmLicensePage, a license banner image and a window title. performFinish
 * only returns true, so whether the wizard can finish depends entirely on the page's accept state.
 */
package com.lorrotor.yim.ui.components;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;

import org.eclipse.jface.wizard.Wizard;

class ConfirmLicenseWizard extends Wizard {

	ConfirmLicenseWizard() {
		String key = "WIZ_LICENSE";
		setDefaultPageImageDescriptor(UIImages.getImageDescriptor(key));
		setWindowTitle(UITexts.confirmLicenseWizard_windowTitle);
	}

	/*
	 * @see IWizard#performFinish
	 */
	public boolean performFinish() {
		return true;
	}

	public void addPages() {
		try {
			final ConfirmLicensePage page = new ConfirmLicensePage();
			addPage(page);
		} catch (ClassNotFoundException cex) {
			// The throw statement satisfies the compiler; rethrow itself throws the original
			// exception unchanged.
			throw rethrow(cex);
		}
	}

	// passes a checked exception on without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
