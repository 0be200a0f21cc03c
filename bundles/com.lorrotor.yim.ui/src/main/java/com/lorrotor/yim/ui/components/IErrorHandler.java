package com.lorrotor.yim.ui.components;

/**
 * Receives validation messages from components such as MediumSelector.
 */
public interface IErrorHandler {

	/**
	 * @param string
	 *            an error message, or null for no error
	 */
	public abstract void handleError(String string);

}
