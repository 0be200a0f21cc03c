/*
 * Stand-in, part of the classic target Eclipse (stubs/classic): the application interface of
 * Eclipse 3.x, which the Update Manager's standalone application (org.eclipse.update.core 3.2.800)
 * implements and today's org.eclipse.core.runtime no longer has. TargetEclipse.java puts it into a
 * fragment of org.eclipse.core.runtime; Equinox calls such an application's run(Object).
 */
package org.eclipse.core.runtime;

/**
 * An application that runs with the command line's arguments and returns an exit object.
 */
public interface IPlatformRunnable {

	/** Exit object: the application ended normally. */
	Integer EXIT_OK = Integer.valueOf(0);

	/** Exit object: the platform is to be restarted. */
	Integer EXIT_RESTART = Integer.valueOf(23);

	/** Exit object: the platform is to be relaunched. */
	Integer EXIT_RELAUNCH = Integer.valueOf(24);

	/**
	 * Runs the application.
	 *
	 * @param args the application's arguments
	 * @return the exit object
	 * @throws Exception if the application fails
	 */
	Object run(Object args) throws Exception;
}
