package com.lorrotor.launcher;

/**
 * A failure while provisioning or starting a profile; the launcher ends with
 * {@link LauncherApplication#INSTALLATION_FAILED}.
 */
public class LauncherException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LauncherException(Throwable cause) {
		super(cause);
	}
}
