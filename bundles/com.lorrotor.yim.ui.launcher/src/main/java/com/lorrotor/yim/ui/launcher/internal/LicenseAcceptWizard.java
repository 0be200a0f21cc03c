/*
 * Wraps p2's AcceptLicensesWizardPage in a one-page wizard that lists the licenses of the given
 * installable units for a provisioning plan; performFinish returns true, leaving license handling
 * to the page and its license manager.
 */
package com.lorrotor.yim.ui.launcher.internal;

import java.util.Collection;

import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.ui.AcceptLicensesWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class LicenseAcceptWizard extends Wizard {

	public LicenseAcceptWizard(final Collection<IInstallableUnit> units, final IProvisioningPlan plan){
		IInstallableUnit[] ius = units.toArray(new IInstallableUnit[units.size()]);
		AcceptLicensesWizardPage item = new AcceptLicensesWizardPage(new LorrotorLicenseManager(), ius, null);
		item.updateForPlan(ius, plan);
		addPage(item);
	}

	@Override
	public boolean performFinish() {
		return true;
	}

}
