package com.lorrotor.yim.core.services;

import java.net.URI;

import org.eclipse.core.runtime.IStatus;

/**
 * The result is an IStatus, not a boolean, so callers read its severity and message.
 */
public interface IRepositoryValidation {

	/**
	 * @param repository the repository to be validated
	 * @return the validation status of the repository
	 */
	public IStatus isValidRepository(URI repository);
}
