package com.lorrotor.yim.core.util;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.YimPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;

/**
 * Util class for comparing two instances of Lorrotor Integration Client YIM feature versions.
 *
 */
public final class FeatureDiffUtil
{
  /**
   * The class is resolved lazily and only used to name this class in the log message.
   */
  static Class featureDiffUtilClass;


  private FeatureDiffUtil ()
  {}


  /**
   * Calculate differences between local site and given array of remote feature references.
   * Changes in version or additional features are sought.<p>
   * Feature references whose version cannot be determined are ignored.
   *
   * @param remoteRefs - References on feature, installed on the remote site.
   * @return Array of FeatureDiffEntry - array may be empty
   */
  public static FeatureDiffEntry[] compute (IFeatureReference[] remoteRefs)
  {
    if (remoteRefs == null)
    {
      // An empty array is allowed and only reports local features as removed.
      throw new IllegalArgumentException ("remoteRefs is null");
    }
    ISite localSite = MediumReader.readSite ();
    Map diffResult = new HashMap ();
    // If the local site cannot be read, the remote references are not examined at all and an empty
    // array is returned.
    if (localSite != null)
    {
      IFeatureReference[] localRefs = localSite.getFeatureReferences ();
      // Local must run first so that local versions shift into oldVersion when the remote pass
      // meets the same id. For example, local a=1.0 and remote a=1.1 gives old 1.0, new 1.1.
      // Local-only b=2.0 gives old 2.0, new the removed text. Remote-only c=3.0 gives old null,
      // new 3.0.
      computeFeatureDiff (localRefs, diffResult);
      computeFeatureDiff (remoteRefs, diffResult);
    }
    else
    {
      // log error
      Class c = featureDiffUtilClass;
      if (c == null)
      {
        try
        {
          c = Class.forName ("com.lorrotor.yim.core.util.FeatureDiffUtil");
        }
        catch (ClassNotFoundException ex)
        {
          throw new NoClassDefFoundError (ex.getMessage ());
        }
        featureDiffUtilClass = c;
      }
      String msg = c.getName () + ": Could not read local site!";
      YimPlugin.log (msg, null);
    }
    FeatureDiffEntry[] result = new FeatureDiffEntry[diffResult.size ()];
    diffResult.values ().toArray (result);
    return result;
  }


  /**
   * Compute differences for feature references.<p>
   * Result will be in arg result.<br>
   * Key is feature id, value corresponding FeatureDiffEntry.
   *
   * @param featureRefs Array of IFeatureReference
   * @param result Map result, must not be null
   */
  private static void computeFeatureDiff (IFeatureReference[] featureRefs, Map result)
  {
    // Ausgangsdaten --> Map
    int n = featureRefs.length;
    for (int i = 0; i < n; i++)
    {
      IFeatureReference ref = featureRefs[i];
      String id = ModelUtil.getFeatureId (ref);
      String ver = getVersion (ref);
      // References without a readable version create no entry, yet removeRemovedFeatures still
      // counts their id as present.
      if (ver != null)
      {
        FeatureDiffEntry entry = (FeatureDiffEntry) result.get (id);
        if (entry != null)
        {
          // A repeated id, whether from the other array or the same one, shifts the previous new
          // version into old.
          entry.setOldVersion (entry.getNewVersion ());
          entry.setNewVersion (ver);

        }
        else
        {
          entry = new FeatureDiffEntry ();
          entry.setId (id);
          entry.setNewVersion (ver);
          result.put (id, entry);
        }
      }
    }
    removeUnchangedFeatures (result);
    removeRemovedFeatures (featureRefs, result);
  }


  private static String getVersion (IFeatureReference featureRef)
  {
    String result = null;
    try
    {
      if (featureRef != null)
      {
        result = featureRef.getVersionedIdentifier ()
                           .getVersion ()
                           .toString ();
      }
    }
    catch (CoreException cex)
    {
      String id = ModelUtil.getFeatureId (featureRef);
      String msg = "Unable to get version for feature with id " +
                                  (id != null ? id : "null");
      YimPlugin.log (msg, cex.getCause ());
    }
    return result;
  }


  private static void removeUnchangedFeatures (Map result)
  {
    // The values are copied into an array first, so removing from the map does not disturb the
    // iteration.
    FeatureDiffEntry[] entries = new FeatureDiffEntry[result.size ()];
    result.values ().toArray (entries);
    for (int i = 0; i < entries.length; i++)
    {
      FeatureDiffEntry element = entries[i];
      if (element.hasEqualVersions ())
      {
        result.remove (element.getId ());
      }
    }
  }


  private static void removeRemovedFeatures (IFeatureReference[] featureRefs, Map result)
  {
    Map featureMap = new HashMap ();
    for (int i = 0; i < featureRefs.length; i++)
    {
      String key = ModelUtil.getFeatureId (featureRefs[i]);
      if (key != null)
      {
        // Only the keys are used; the map serves as a set of ids present in this array.
        featureMap.put (key, null);
      }
    }
    FeatureDiffEntry[] entries = new FeatureDiffEntry[result.size ()];
    result.values ().toArray (entries);
    for (int i = 0; i < entries.length; i++)
    {
      FeatureDiffEntry element = entries[i];
      if (! featureMap.containsKey (element.getId ()))
      {
        element.setOldVersion (element.getNewVersion ());
        String noVer = CoreTexts.featureDiff_removedTxt;
        element.setNewVersion (noVer);
      }
    }
  }
}
