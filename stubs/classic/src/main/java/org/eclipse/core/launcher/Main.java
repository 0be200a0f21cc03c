/*
 * Stand-in, part of the classic target Eclipse (stubs/classic): the class that the classic core's
 * ExternalProcessUtil starts with "java -cp startup.jar org.eclipse.core.launcher.Main". Eclipse 3.x
 * shipped it in startup.jar; today's launcher has only org.eclipse.equinox.launcher.Main, to which
 * this one hands over. TargetEclipse.java puts both into the target's startup.jar.
 */
package org.eclipse.core.launcher;

/**
 * Starts Eclipse the way the Equinox launcher does.
 */
public class Main {

	/**
	 * Runs the Equinox launcher with the same arguments.
	 */
	public static void main(String[] args) {
		org.eclipse.equinox.launcher.Main.main(args);
	}
}
