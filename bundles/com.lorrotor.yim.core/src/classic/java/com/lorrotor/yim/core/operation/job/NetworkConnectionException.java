package com.lorrotor.yim.core.operation.job;

/**
 * Thrown on a problem while connecting to a remote host.
 */
public class NetworkConnectionException extends Exception {

	/**
	 * The given string becomes the exception message; only this package can create it.
	 */
	NetworkConnectionException(String logFileName) {
		super(logFileName);
	}

}
