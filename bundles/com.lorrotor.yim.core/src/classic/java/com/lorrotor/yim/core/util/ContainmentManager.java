/*
 * Decides whether a feature reference counts as contained: it is rejected only when contained-only
 * mode is on and its feature, looked up by id, is missing or not marked contained.
 */
package com.lorrotor.yim.core.util;

import com.lorrotor.yim.core.model.IGroupedFeature;
import com.lorrotor.yim.core.subscription.SubscriptionManager;

import org.eclipse.update.core.IFeatureReference;

public final class ContainmentManager
{
  private ContainmentManager ()
  {}


  public static boolean treatAsContained (IFeatureReference ref)
  {
    if (isContained (ref) == false
        && SubscriptionManager.getInstance ().isContainedOnly ())
    {
      return false;
    }
    return true;
  }




  private static boolean isContained (IFeatureReference ref)
  {
    String id = ModelUtil.getFeatureId (ref);
    IGroupedFeature feature = MediumReader.findFeature (id);
    boolean result = false;
    // A feature not found under the id counts as not contained.
    if (feature != null)
    {
      result = feature.isContained ();
    }
    return result;
  }
}
