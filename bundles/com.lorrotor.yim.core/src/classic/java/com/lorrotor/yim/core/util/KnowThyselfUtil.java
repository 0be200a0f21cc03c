package com.lorrotor.yim.core.util;

import com.lorrotor.yim.core.YimPlugin;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.VersionedIdentifier;
import org.osgi.framework.Bundle;

/**
 * Util class for gathering information about the currently running Lorrotor Integration Client.
 * Could be a Facade for getting this information from a central place.
 *
 */
public class KnowThyselfUtil
{
  public static final String ID_YIM_FEATURE = "com.lorrotor.yim";
  public static final String ID_YIM_NLS1_FEATURE = "com.lorrotor.yim.nls1";
  public static final String ID_YFES_FEATURE = "com.lorrotor.yim.yfes";
  public static final String ID_YPA_FEATURE = "com.lorrotor.yim.ypa";
  /**
   * Bundle headers are looked up case-insensitively, so this key matches the Bundle-Version
   * manifest header.
   */
  private static final String BUNDLE_VERSION = "BUNDLE-VERSION";


  /**
   * Determine the current version of a Lorrotor Integration Client's feature.
   *
   * @param featureId the id of the feature to get the current version of.
   * @return the current version. Falls back to the version of a bundle with that id;
   *         will be <code>null</code> when neither is found.
   */
  public static PluginVersionIdentifier getCurrentVersion (String featureId)
  {
    PluginVersionIdentifier result = null;

    // Any exception, including runtime ones, is logged and turns into a null result.
    try
    {
      IFeatureReference ref = findLatest (featureId);
      if (ref != null)
      {
        result = ref.getVersionedIdentifier ().getVersion ();
      }
      else
      {
        // that should be for development time purposes only...
        result = getDevTimeVersion (featureId);
      }
    }
    catch (Exception cex)
    {
      YimPlugin.log ("Problem determining current version of " + featureId, cex);
    }

    return result;
  }


  /**
   * Finds a feature in the YIM installation.
   * In the case of doubles the one with the heighest version is taken.
   *
   * @param featureId the ID of the feature to find. Should be one of
   *        <ul>
   *          <li>{@link #ID_YIM_FEATURE}</li>
   *          <li>{@link #ID_YIM_NLS1_FEATURE}</li>
   *          <li>{@link #ID_YFES_FEATURE}</li>
   *          <li>{@link #ID_YPA_FEATURE}</li>
   *        </ul>
   *
   * @return a reference to the given feature or <code>null</code> when the feature could
   *         not be found.
   */
  public static IFeatureReference findLatest (String featureId) throws CoreException
  {
    IFeatureReference result = null;

    // Without an install site the result is null.
    IConfiguredSite productSite = ModelUtil.getYIMInstallSite ();
    if (productSite != null)
    {
      IFeatureReference[] refs = productSite.getConfiguredFeatures ();
      result = ModelUtil.findLatest (refs, featureId);
    }

    return result;
  }


  public static IFeatureReference[] getFeatures () throws CoreException
  {
    // The result is never null. It is an empty array when there is no install site or it has no
    // configured features.
    IFeatureReference[] result = new IFeatureReference[0];

    IConfiguredSite productSite = ModelUtil.getYIMInstallSite ();
    if (productSite != null)
    {
      IFeatureReference[] refs = productSite.getConfiguredFeatures ();
      if (refs != null)
      {
        result = refs;
      }
    }

    return result;
  }


  /**
   * Checks whether the configured target site is the running installation.
   *
   * @return YIM operates in the context of the installation.
   */
  public static boolean isSelfTargeting ()
  {
    Location installLocation = Platform.getInstallLocation ();
    URL url = installLocation.getURL ();
    return isSameLocation (url, getTarget ());
  }


  /**
   * Get the information, whether the stored install medium id corresponds to the locally
   * installed YFES.
   *
   * @return true if the stored medium id equals the local YFES id
   */
  public static boolean hasCachedYfes ()
  {
    boolean result = false;
    Preferences prefs = getPrefs ();
    String mediumId = prefs.getString ("INSTALL_MEDIUM_ID");
    // A null or whitespace-only medium id never counts as cached.
    if (!isEmpty (mediumId))
    {
      // The local id is empty when the YFES version is unknown, so it cannot equal the non-blank
      // medium id.
      result = getLocalYfesId ().equals (mediumId);
    }
    // Only a positive answer is traced; the local id itself is always traced by getLocalYfesId.
    if (result)
    {
      TracingUtil.traceMediumIds ("hasCachedYfes? " + result);
    }
    return result;
  }


  /**
   * @return {getPlatformString};{version}
   */
  private static String getLocalYfesId ()
  {
    String result = "";
    PluginVersionIdentifier pvi = getCurrentVersion (KnowThyselfUtil.ID_YFES_FEATURE);
    if (pvi != null)
    {
      // For example, platform string X and version 1.2.0 give "X;1.2.0".
      result = MediumReader.getPlatformString () + ";" + pvi.toString ();
    }
    TracingUtil.traceMediumIds ("local_yfes_id=" + result);
    return result;
  }


  /**
   * Check whether location is the eclipse installation directory.
   *
   * @param strLocation the location to check
   * @return boolean
   */
  public static boolean isInstallLocation (String strLocation)
  {
    Location installLocation = Platform.getInstallLocation ();
    URL url = installLocation.getURL ();
    return isSameLocation (url, strLocation);
  }


  /**
   * An old-style developtime feature (i.e. bundle) is checked for its current version.
   *
   * @param id the id of the bundle to check.
   */
  private static PluginVersionIdentifier getDevTimeVersion (String id)
  {
    PluginVersionIdentifier result = null;
    Bundle bundle = Platform.getBundle (id);
    if (bundle != null)
    {
      String version = (String)bundle.getHeaders ().get (BUNDLE_VERSION);
      result = new VersionedIdentifier (id, version).getVersion ();
    }
    return result;
  }


  private static Preferences getPrefs ()
  {
    return YimPlugin.getDefault ().getPluginPreferences ();
  }


  private static String getTarget ()
  {
    final String key = "TARGET_SITE";
    Preferences prefs = YimPlugin.getDefault ().getPluginPreferences ();
    return prefs.getString (key);
  }


  private static boolean isEmpty (String candidate)
  {
    if (candidate == null || candidate.trim ().length () == 0)
    {
      return true;
    }
    return false;
  }


  /**
   * A null URL always gives false. Paths are compared as IPath values, first as given, then with a
   * trailing "eclipse" segment removed from the URL side only. So an install at /opt/x/eclipse
   * matches the target /opt/x, but not the other way round.
   */
  static boolean isSameLocation (URL url, String target)
  {
    boolean result = false;
    if (url != null)
    {
      IPath urlPath = new Path (url.getPath ());
      IPath targetPath = new Path (target);
      result = urlPath.equals (targetPath);
      if (! result)
      {
        urlPath = stripEclipseSegment (urlPath);
        result = urlPath.equals (targetPath);
      }
    }
    return result;
  }


  /**
   * Removes a trailing eclipse-Segment if existing
   * @return path which may be changed
   */
  private static IPath stripEclipseSegment (IPath path)
  {
    IPath result = path;
    // Only a last segment of exactly "eclipse" is removed, and only one segment.
    if ("eclipse".equals (path.lastSegment ()))
    {
      result = path.removeLastSegments (1);
    }
    return result;
  }
}
