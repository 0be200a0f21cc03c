package com.lorrotor.launcher;

import com.lorrotor.client.common.model.UnreadableProfileException;
import com.lorrotor.launcher.ui.IErrorReporter;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.model.SliceUtil;
import com.lorrotor.yim.core.model.UnresolvableSliceException;
import com.lorrotor.yim.core.profile.LocalProfileFactory;

import org.eclipse.core.runtime.IPath;

/**
 * Reads the profile a <code>.lorrotor</code> file stands for and finds the slice it installs from.
 */
public class LocalProfileDeterminer {

	private final IErrorReporter errorReporter;

	public LocalProfileDeterminer(IErrorReporter errorReporter) {
		this.errorReporter = errorReporter;
	}

	/**
	 * @param online whether the server can be reached; a shared profile can be read only then
	 * @param reportErrors whether an unreadable file is reported to the user
	 * @return the profile, or null if the file can't be read
	 */
	public ILocalProfile determineLocalProfile(IMonsoon monsoon, boolean online, IPath lorrotorFile, boolean reportErrors) {
		try {
			return LocalProfileFactory.read(lorrotorFile.toFile(), monsoon);
		} catch (UnreadableProfileException e) {
			LorrotorLauncher.log(e.getMessage(), e);
			if (reportErrors) {
				errorReporter.showError("Could not read the profile " + lorrotorFile.toOSString() //$NON-NLS-1$
						+ (online ? ":\n" + e.getMessage() : ": the Lorrotor server can not be reached.")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return null;
		}
	}

	/**
	 * @return the slice of the server's place that the profile installs from, following its update
	 *         strategy
	 */
	public ISlice resolveSlice(ILocalProfile localProfile, IMonsoon monsoon, boolean experimental) throws UnresolvableSliceException {
		return SliceUtil.resolveSlice(localProfile, monsoon, experimental);
	}
}
