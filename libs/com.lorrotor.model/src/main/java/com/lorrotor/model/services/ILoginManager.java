package com.lorrotor.model.services;

import org.eclipse.core.runtime.IProgressMonitor;

import com.lorrotor.model.User;
import com.lorrotor.model.persistence.LorrotorCredentials;

/**
 * Logs the user in to the Monsoon server and out again.
 */
public interface ILoginManager {

	ILoginStatus login(LorrotorCredentials credentials, IProgressMonitor monitor);

	void logout();

	boolean isLoggedIn();

	/**
	 * @return the logged in user, or null
	 */
	User getUser();

	void addLoginListener(ILoginListener listener);

	void removeLoginListener(ILoginListener listener);
}
