/*
 * Holds a user id and password exactly as given, for login or for storing; both are fixed once
 * constructed.
 */
package com.lorrotor.model.persistence;

/**
 * A user's login.
 */
public class LorrotorCredentials {

	private final String userId;
	private final String password;

	public LorrotorCredentials(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}
}
