package com.lorrotor.yim.core.profile;

/**
 * A team holds as many profiles as it may.
 */
public class ProfileLimitExceededException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProfileLimitExceededException(String message) {
		super(message);
	}
}
