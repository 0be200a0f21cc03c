/*
 * Names the java executable and the flag that asks it for its version.
 */
package com.lorrotor.yim.core.operation.job.externalprocess;

/** Java command syntax. */
interface IJavaCommandSyntax {
	String JAVA_COMMAND = "java";
	String VERSION = "-version";
}
