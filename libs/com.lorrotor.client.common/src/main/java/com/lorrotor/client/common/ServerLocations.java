package com.lorrotor.client.common;

import java.net.URI;

/**
 * Locations on the Monsoon server.
 */
public class ServerLocations {

	/**
	 * @return the root under which the slices' repositories lie
	 */
	public static URI getSlicesRootURI(URI server) {
		return server.resolve("_repos/"); //$NON-NLS-1$
	}
}
