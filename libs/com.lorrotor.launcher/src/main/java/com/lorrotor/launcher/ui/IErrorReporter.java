package com.lorrotor.launcher.ui;

/**
 * Tells the user about an error.
 */
public interface IErrorReporter {

	void showError(String message);
}
