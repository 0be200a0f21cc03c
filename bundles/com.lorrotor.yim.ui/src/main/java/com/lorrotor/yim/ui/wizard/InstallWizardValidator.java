/*
 * Checks the install wizard's state and reports each result as a status or a boolean; the
 * selection page combines the three statuses into one. The prerequisite check depends on the
 * install mode. Extend mode always passes. Platform mode gets an error when the platform is
 * neither to be supplied nor found. The path check passes the same install path to a different
 * core validator for each mode.
 */
package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.Validator;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.components.MediumSelectorInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public final class InstallWizardValidator implements IInstallWizardValidator {

	/**
	 * @see com.lorrotor.yim.ui.wizard.IInstallWizardValidator#canInstallPlatform(com.lorrotor.yim.ui.wizard.InstallWizardInfo)
	 */
	public boolean canInstallPlatform(final InstallWizardInfo info) {
		// If the platform is to be supplied, no existing platform is needed, so this is true
		// without checking the medium.
		return info.updatePlatform() ? true : hasPlatform();
	}

	/**
	 * @see com.lorrotor.yim.ui.wizard.IInstallWizardValidator#hasInstallPrerequisites(com.lorrotor.yim.ui.wizard.InstallWizardInfo)
	 */
	public IStatus hasInstallPrerequisites(final InstallWizardInfo info) {
		final DefaultStatus result = new DefaultStatus();
		
		// Extend mode has no prerequisites, so the new status is returned without an error set.
		if (!info.isInstallMode(InstallWizardInfo.EXTEND_INSTALL)) {
			if (info.isInstallMode(InstallWizardInfo.PLATFORM_INSTALL)) {
				if (!canInstallPlatform(info)) {
					// A few words for the user.
					final String msg = NLS.bind(UITexts.installWizardValidator_noPlatform,
							UITexts.installSelectionPage_platformDownload);
					// The message includes the platform-download checkbox label, which points the
					// user to the option that makes canInstallPlatform true.
					result.setError(msg);
				}
			} else {
				
				final String msg = new StringBuffer("installMode= ").append(info.getInstallMode()).toString();
				throw new IllegalStateException(msg);
			}
		}
		
		return result;
	}

	/**
	 * @see com.lorrotor.yim.ui.wizard.IInstallWizardValidator#hasGoodMedium(com.lorrotor.yim.ui.wizard.InstallWizardInfo)
	 */
	public IStatus hasGoodMedium(final InstallWizardInfo info) {
		// getMediumSelectorInfo builds a new MediumSelectorInfo on each call, so this reads the
		// current medium choice.
		final MediumSelectorInfo mediumInfo = info.getMediumSelectorInfo();
		final String medium = mediumInfo.getMedium();
		final boolean useIncluded = mediumInfo.isUseIncludedDist();
		return Validator.validateInstallMedium(medium, useIncluded);
	}

	/**
	 * @see com.lorrotor.yim.ui.wizard.IInstallWizardValidator#hasGoodPath(com.lorrotor.yim.ui.wizard.InstallWizardInfo)
	 */
	public IStatus hasGoodPath(final InstallWizardInfo info) {
		final String installPath = info.getInstallPath();
		final IStatus result;
		
		// Extend installs into an existing target and platform installs create one, so each mode
		// applies its own rule to the same path.
		if (info.isInstallMode(InstallWizardInfo.EXTEND_INSTALL)) {
			result = Validator.validateForAdd(installPath);
		} else if (info.isInstallMode(InstallWizardInfo.PLATFORM_INSTALL)) {
			result = Validator.validateForPlatformInstall(installPath);
		} else {
			final String msg = new StringBuffer("installMode= ").append(info.getInstallMode()).toString();
			throw new IllegalStateException(msg);
		}
		
		return result;
	}

	/**
	 * Indicates, whether a platform is available. When YFES is used, the 
	 * platform archive has to exist; otherwise a platform is assumed.
	 * <p>
	 * @return <code>true</code> if the platform has been found. 
	 */
	private boolean hasPlatform() {
		boolean result = false;
		try {
			if (OperationManager.getInstance().isUseYFES()) {
				// Any exception while locating the archive leaves result false, so the platform is
				// treated as missing.
				result = MediumReader.findPlatformArchiveLocation().exists();
			} else {
				result = true;
			}

		} catch (final Exception e) {
		}

		return result;
	}
	
}
