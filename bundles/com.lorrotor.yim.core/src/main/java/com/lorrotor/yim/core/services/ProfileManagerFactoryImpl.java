/*
 * Creates one ProfileManager over a new LorrotorCredentialsPersistence the first time any factory
 * is constructed and keeps it in a static field, so every factory instance returns that same
 * object.
 */
package com.lorrotor.yim.core.services;

import com.lorrotor.model.persistence.LorrotorCredentialsPersistence;
import com.lorrotor.yim.core.profile.ProfileManager;

public class ProfileManagerFactoryImpl implements IServiceFactory {

	private static ProfileManager _instance;
	
	/**
	 * default constructor
	 */
	public ProfileManagerFactoryImpl() {
		if(_instance == null) {
			LorrotorCredentialsPersistence persisted = new LorrotorCredentialsPersistence();
			_instance = new ProfileManager(persisted);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ProfileManager getImplementation() {
		return _instance;
	}

}
