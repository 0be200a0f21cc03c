/*
 * Holds one provisioning configuration as an immutable id and text pair, compared by value.
 */
package com.lorrotor.model;

/**
 * A provisioning configuration of a profile.
 */
public class LorrotorProfileConfiguration implements ILorrotorProfileConfiguration {

	/** The configuration without id or text. */
	public static final ILorrotorProfileConfiguration EMPTY = new LorrotorProfileConfiguration("", ""); //$NON-NLS-1$ //$NON-NLS-2$

	private final String id;
	private final String configuration;

	public LorrotorProfileConfiguration(String id, String configuration) {
		this.id = id;
		// Null text becomes the empty string, so isEmpty, equals and hashCode can use it
		// unchecked.
		this.configuration = configuration == null ? "" : configuration; //$NON-NLS-1$
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getConfiguration() {
		return configuration;
	}

	@Override
	public boolean isEmpty() {
		// Whitespace-only text also counts as empty, e.g. "  \n" trims to length 0.
		return configuration.trim().length() == 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LorrotorProfileConfiguration)) return false;
		LorrotorProfileConfiguration other = (LorrotorProfileConfiguration) obj;
		// Compares id and text exactly, so two configurations differing only in whitespace are
		// unequal even when both are empty.
		return id.equals(other.id) && configuration.equals(other.configuration);
	}

	@Override
	public int hashCode() {
		return id.hashCode() * 31 + configuration.hashCode();
	}
}
