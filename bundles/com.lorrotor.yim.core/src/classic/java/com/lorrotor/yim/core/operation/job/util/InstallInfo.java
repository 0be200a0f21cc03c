/*
 * Holds a feature's ID, version text and feature reference exactly as passed to the constructor,
 * and renders the ID and version joined by an underscore.
 */
package com.lorrotor.yim.core.operation.job.util;

import com.lorrotor.yim.core.operation.job.IInstallInfo;

import org.eclipse.update.core.IFeatureReference;

/**
 * A simple object with a {@link IInstallInfo} interface. 
 *
 */
public class InstallInfo implements IInstallInfo {

	private String id;
	private String version;
	private final IFeatureReference ref;

	public InstallInfo(String id, String version, IFeatureReference ref) {
		this.id = id;
		this.version = version;
		this.ref = ref;
	}
	
	/**
	 * String.valueOf and StringBuffer.append print a null part as "null". For example, ID "a.b"
	 * with version "1.0" gives "a.b_1.0".
	 */
	public String toString() {
		return new StringBuffer(String.valueOf(id)).append("_").append(version).toString();
	}
	
	// implementation
	
	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	public IFeatureReference getRef() {
		return ref;
	}
}
