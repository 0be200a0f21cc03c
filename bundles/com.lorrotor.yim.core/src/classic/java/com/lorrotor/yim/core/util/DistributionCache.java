/*
 * Keeps distributions keyed by string in an unsynchronized map.
 */
package com.lorrotor.yim.core.util;

import com.lorrotor.yim.core.model.IDistribution;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache for {@link IDistribution IDistributions}.
 *
 */
class DistributionCache
{
  private Map cache = new HashMap ();


  boolean contains (String key)
  {
    return cache.containsKey (key);
  }


  void put (String key, IDistribution dist)
  {
    // Null is never stored, so contains stays false for a key that was only ever given null.
    if (dist != null)
    {
      cache.put (key, dist);
    }
  }


  IDistribution get (String key)
  {
    return (IDistribution) cache.get (key);
  }
}
