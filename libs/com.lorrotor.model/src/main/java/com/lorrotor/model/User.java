/*
 * Identifies a server user by id together with an account type; equals, hashCode and toString use
 * the id alone, so two User objects with one id are equal whatever their account types.
 */
package com.lorrotor.model;

/**
 * A user of the server.
 */
public class User {

	private final String userId;
	private final LorrotorProfile.Type accountType;

	public User(String userId, LorrotorProfile.Type accountType) {
		this.userId = userId;
		this.accountType = accountType;
	}

	public String getUserId() {
		return userId;
	}

	public LorrotorProfile.Type getAccountType() {
		return accountType;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof User && userId.equals(((User) obj).userId);
	}

	@Override
	public int hashCode() {
		return userId.hashCode();
	}

	@Override
	public String toString() {
		return userId;
	}
}
