package com.lorrotor.client.common.model;

/**
 * A profile (a .lorrotor file or a profile on the server) can not be read.
 */
public class UnreadableProfileException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnreadableProfileException(String message) {
		super(message);
	}

	public UnreadableProfileException(String message, Throwable cause) {
		super(message, cause);
	}
}
