/*
 * Holds a server's cluster repository locations without duplicates, in the order first given.
 */
package com.lorrotor.client.common.model;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The repositories of the server's clusters that a profile installs from.
 */
public class ClusterLocations {

	/**
	 * A LinkedHashSet drops repeated URIs, so [a, b, a] comes back from getLocations as [a, b].
	 */
	private final Set<URI> locations;

	public ClusterLocations(URI[] locations) {
		this(Arrays.asList(locations));
	}

	public ClusterLocations(Collection<URI> locations) {
		this.locations = new LinkedHashSet<URI>(locations);
	}

	public URI[] getLocations() {
		return locations.toArray(new URI[locations.size()]);
	}

	@Override
	public String toString() {
		return locations.toString();
	}
}
