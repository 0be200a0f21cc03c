package com.lorrotor.yim.core.operation;

/**
 * A plan could not be changed.
 */
public class PlanException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlanException(String message, Throwable cause) {
		super(message, cause);
	}
}
