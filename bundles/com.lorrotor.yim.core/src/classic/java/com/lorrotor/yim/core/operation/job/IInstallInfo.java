/*
 * Exposes an install item's id, version string and feature reference.
 */
package com.lorrotor.yim.core.operation.job;

import org.eclipse.update.core.IFeatureReference;

public interface IInstallInfo {

  String getId();

  String getVersion();

  IFeatureReference getRef();

}
