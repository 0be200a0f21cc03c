package com.lorrotor.yim.ui.wizard;

import org.eclipse.core.runtime.IStatus;

/**
 * Performs the initial and install time checks of an {@link InstallWizardInfo}. 
 * The info delegates all of its checks to an instance of this interface.
 */
public interface IInstallWizardValidator {

	/**
	 * Indicates, whether it is possible to install the platform according to 
	 * the state of the given info.
	 * <p>
	 * @param info the info to check
	 * @return <code>true</code> if the platform may be installed.
	 */
	boolean canInstallPlatform(InstallWizardInfo info);

	/**
	 * Checks, whether the prerequisites of the info's install mode are met.
	 * <p>
	 * @param info the info to check
	 * @return the validation status.
	 */
	IStatus hasInstallPrerequisites(InstallWizardInfo info);

	/**
	 * Checks, whether a usable install medium is available.
	 * <p>
	 * @param info the info to check
	 * @return the validation status of the medium.
	 */
	IStatus hasGoodMedium(InstallWizardInfo info);

	/**
	 * Checks, whether the info's install path may be used in its install mode.
	 * <p>
	 * @param info the info to check
	 * @return the validation status of the install path.
	 */
	IStatus hasGoodPath(InstallWizardInfo info);

}
