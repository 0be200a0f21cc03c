package com.lorrotor.model.services;

/**
 * Told when the user logs in or out.
 */
public interface ILoginListener {

	void stateChanged(boolean isLoggedIn);
}
