package com.lorrotor.model.services;

/**
 * The outcome of a login.
 */
public interface ILoginStatus {

	boolean loginSucceeded();

	/**
	 * @return why the login failed, or a greeting
	 */
	String getMessage();
}
