/*
 * Read-only accessors for a platform's OS, WS, OSArch, NL and name.
 */
package com.lorrotor.yim.core.util;

public interface IPlatformEnvironment {
	public String getOS();

	public String getWS();

	public String getOSArch();

	public String getNL();

	public String getName();
}
