package com.lorrotor.model.persistence;

/**
 * The Monsoon server can not be reached.
 */
public class OfflineException extends MonsoonException {

	private static final long serialVersionUID = 1L;

	public OfflineException() {
		super("The Lorrotor server can not be reached."); //$NON-NLS-1$
	}

	public OfflineException(Throwable cause) {
		super("The Lorrotor server can not be reached.", cause); //$NON-NLS-1$
	}
}
