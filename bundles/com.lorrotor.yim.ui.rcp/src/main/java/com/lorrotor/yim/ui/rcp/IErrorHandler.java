package com.lorrotor.yim.ui.rcp;

/**
 * Callback for reporting errors as plain text, with no exception or severity.
 */
public interface IErrorHandler {

	/** Reports an error.
	 * @param message a related message
	 */
	void handleError(String message);
}
