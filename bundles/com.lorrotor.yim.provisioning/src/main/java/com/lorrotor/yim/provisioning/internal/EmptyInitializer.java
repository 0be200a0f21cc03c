package com.lorrotor.yim.provisioning.internal;

/**
 * Empty stub implementation for {@link Runnable} that does nothing.
 */
public class EmptyInitializer implements Runnable {

	/**
	 * Intentionally empty. Calling it has no effect.
	 */
	@Override
	public void run() {}
}
