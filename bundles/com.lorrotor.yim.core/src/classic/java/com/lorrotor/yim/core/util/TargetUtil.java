package com.lorrotor.yim.core.util;

import com.lorrotor.yim.core.IPreferenceNames;
import com.lorrotor.yim.core.YimPlugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Preferences;

/**
 * <p>
 * This class infers the YIM target site from the "TARGET_SITE" preference.
 * </p>
 * 
 * <p>
 * If the preferred site has a subdirectory named "eclipse" that contains a
 * <code>.eclipseproduct</code> file, that subdirectory is used as the site
 * instead.
 * </p>
 */
public class TargetUtil implements IPreferenceNames
{
	/**
	 * Infers the update site from the target product installation path. This
	 * might not be the one specified by YIM, but the one pointing into
	 * <code>&lt;productHome&gt;/eclipse</code>.
	 * 
	 * @return The new update site as an external URL form
	 * @throws MalformedURLException
	 *             If site could not be created.
	 */
	public static String getTargetSite () throws MalformedURLException
	{
		Preferences prefs = YimPlugin.getDefault ().getPluginPreferences ();
		String site = prefs.getString ("TARGET_SITE");

		// Candidate is <site>/eclipse; it replaces the preference value only if it is a directory
		// holding a .eclipseproduct file.
		File siteFile = new File (site, "eclipse");

		if (containsProductFile (siteFile))
		{
			site = siteFile.toString ();
			// trace this in case someone sees the alt install site
			// which in fact is not the target site.
			TracingUtil.tracePathCheck (site);
		}

		// Result is a file URL, e.g. preference "/opt/prod" with /opt/prod/eclipse/.eclipseproduct
		// present gives "file:/opt/prod/eclipse/".
		return conv (site);
	}

	private static String conv (String file) throws MalformedURLException
	{
		// A relative preference value is resolved against the current working directory.
		URL url = new File (file).toURL ();
		return url.toExternalForm ();
	}

	/**
	 * Verifies that the passed site contains at least one product file named
	 * <code>.eclipseproduct</code>.
	 * 
	 * @param location
	 *            the directory to check.
	 * @return <code>true</code> if verifies as a good location.
	 */
	private static boolean containsProductFile (File location)
	{
		// All three checks must hold; a plain file named "eclipse" does not count.
		return (location.exists () && location.isDirectory ()
				&& new File (location, ".eclipseproduct").exists ());
	}

}
