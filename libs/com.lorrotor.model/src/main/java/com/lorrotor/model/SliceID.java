package com.lorrotor.model;

import org.osgi.framework.Version;

/**
 * The id of a slice: a version string such as "3.7.2.201105" (major.minor.micro plus an optional
 * qualifier). An empty id is undefined.
 */
public class SliceID {

	public static final SliceID UNDEFINED = new SliceID(""); //$NON-NLS-1$

	private final String id;

	public SliceID(String id) {
		this.id = id == null ? "" : id.trim(); //$NON-NLS-1$
	}

	public String getID() {
		return id;
	}

	public boolean isUndefined() {
		return id.length() == 0;
	}

	/**
	 * @return the id as a version; an id that is no version counts as 0.0.0
	 */
	public Version getVersion() {
		try {
			return Version.parseVersion(id);
		} catch (IllegalArgumentException e) {
			return Version.emptyVersion;
		}
	}

	/**
	 * @return major.minor.micro of the id, without the qualifier
	 */
	public String getMandatoryPart() {
		Version v = getVersion();
		return v.getMajor() + "." + v.getMinor() + "." + v.getMicro(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return major.minor of the id: the version of the Eclipse platform the slice is built on
	 */
	public String getAsPlatformVersion() {
		Version v = getVersion();
		return v.getMajor() + "." + v.getMinor(); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SliceID && id.equals(((SliceID) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
