package com.lorrotor.yim.core.services;

import com.lorrotor.model.services.ILoginManager;

/**
 * LoginManagerFactoryImpl - a type-safe, Singleton-like factory for the
 * {@link ILoginManager} class
 */
public class LoginManagerFactoryImpl implements IServiceFactory {

	private static ILoginManager _instance;
	
	/**
	 * default constructor
	 */
	public LoginManagerFactoryImpl() {
		// Reuses the ProfileManager singleton as the login manager, so both factories hand out the
		// same object.
		if(_instance == null) {
			// set a ProfileManager instance as ILoginManager
			_instance = new ProfileManagerFactoryImpl().getImplementation();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object getImplementation() {
		return _instance;
	}

}
