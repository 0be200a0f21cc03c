package com.lorrotor.model.persistence;

import java.io.IOException;

/**
 * The Monsoon server could not answer a request.
 */
public class MonsoonException extends IOException {

	private static final long serialVersionUID = 1L;

	public MonsoonException(String message) {
		super(message);
	}

	public MonsoonException(String message, Throwable cause) {
		super(message, cause);
	}
}
