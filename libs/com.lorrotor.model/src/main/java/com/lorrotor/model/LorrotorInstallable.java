/*
 * Holds a feature id and a version as an immutable value that hash-based collections can key on.
 */
package com.lorrotor.model;

import org.osgi.framework.Version;

/**
 * An installable known only by id and version. Equal by id and version.
 */
public class LorrotorInstallable implements ILorrotorInstallable {

	private final String id;
	private final Version version;

	public LorrotorInstallable(String id, Version version) {
		this.id = id;
		// A null version becomes the empty version, so equals, hashCode and toString can use it
		// without a check.
		this.version = version == null ? Version.emptyVersion : version;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public Version getVersion() {
		return version;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LorrotorInstallable)) return false;
		LorrotorInstallable other = (LorrotorInstallable) obj;
		return id.equals(other.id) && version.equals(other.version);
	}

	@Override
	public int hashCode() {
		// Mixes both fields that equals compares, so equal installables always hash alike.
		return id.hashCode() * 31 + version.hashCode();
	}

	@Override
	public String toString() {
		return id + " " + version; //$NON-NLS-1$
	}
}
