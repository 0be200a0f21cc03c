package com.lorrotor.model;

import java.net.URI;

/**
 * A repository that a component is installed from.
 */
public interface ISite {

	/**
	 * @param template the server's repository URI template, with the placeholders *placesdb*,
	 *            *slice* and *id*
	 * @return the repository's location
	 */
	URI getURI(String template);
}
