package com.lorrotor.model;

import org.osgi.framework.Version;

/**
 * Something that can be installed: a feature id with a version.
 */
public interface ILorrotorInstallable {

	String getId();

	Version getVersion();
}
