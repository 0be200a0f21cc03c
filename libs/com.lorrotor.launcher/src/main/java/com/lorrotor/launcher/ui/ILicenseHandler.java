package com.lorrotor.launcher.ui;

import java.util.Collection;

import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;

/**
 * Asks the user to accept the licences of the units that a plan installs.
 */
public interface ILicenseHandler {

	/**
	 * @param units the units of the plan that carry a licence
	 * @return whether the user accepted them; if not, nothing is installed
	 */
	boolean acceptLicenses(Collection<IInstallableUnit> units, IProvisioningPlan plan);
}
