package com.lorrotor.client.common.services;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Shell;

import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;

/**
 * Provisions and launches profiles.
 */
public interface IProfileStarter {

	/**
	 * Provisions and starts the installation of the .lorrotor file.
	 */
	void start(Shell shell, IPath lorrotorFile, IMonsoon monsoon);

	/**
	 * Writes the profile into the local profile store.
	 */
	ILocalProfile createLocalCopy(ILorrotorProfile profile, IMonsoon monsoon, Shell shell, boolean overwrite) throws IOException;

	File getLocalProfileStore() throws IOException;
}
