/*
 * Receives the current feature ids so an implementation can update its state.
 */
package com.lorrotor.yim.provisioning.internal.toolingpage;

public interface IFeatureIdDriven {
  void applyIds(String[] allFeatureIds);
}
