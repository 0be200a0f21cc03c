package com.lorrotor.yim.core.util;

/**
 * Represents a requirement from a specific feature.
 */
public class Requirement {

	/**
	 * All fields are final and set once in the constructor, so a Requirement never changes.
	 */
	private final String  id;
	private final boolean plugin;
	private final boolean versionRestricted;
	private final String  description;

	/**
	 *
	 * @param id The id of the feature/plugin which is required.
	 * @param plugin True if the id refers to a required plugin.
	 * @param versionRestricted True if the requirement is version restricted.
	 * @param description A human readable description of the requirement.
	 */
	public Requirement(String id, boolean plugin, boolean versionRestricted, String description) {
		this.id = id;
		this.plugin = plugin;
		this.versionRestricted = versionRestricted;
		this.description = description;
	}

	/**
	 * @return String
	 */
	public String toString() {
		// Returns the description, so a list of requirements shows its readable text directly.
		return description;
	}

	public String getId() {
		return id;
	}

	public boolean isPlugin() {
		return plugin;
	}

	/**
	 * @return True if the requirement is restricted to a specific version or version range.
	 */
	public boolean isVersionRestricted() {
		return versionRestricted;
	}

	public String getDescription() {
		return description;
	}
}
