package com.lorrotor.yim.core.target;

import com.lorrotor.yan.core.LorrotorAnalyzer;
import com.lorrotor.yan.core.model.ITargetSite;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.TargetSiteUtil;

import java.io.File;

import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Preferences;

/**
 * Optimize access to features installed at target site by caching feature list of target site.
 */
public class TargetAnalyzer {

	private static TargetAnalyzer _instance;

	/**
	 * Keyed by resolved target location. After TARGET_SITE changes, the new site is read while old
	 * entries stay until invalidate.
	 */
	private TargetCache cache = new TargetCache();

	private TargetAnalyzer() {
	}

	public synchronized static TargetAnalyzer getInstance() {
		if (_instance == null) _instance = new TargetAnalyzer();
		return _instance;
	}

	/**
	 * Quick way to invalidate all caches.
	 */
	public void invalidate() {
		this.cache.clear();
	}

	/**
	 * List all installed features at target site
	 * @return <code>Array</code> of IFeatureListEntry objects
	 */
	public IFeatureListEntry[] listFeatures() {
		// Not cached: each call queries the installed features again.
		return FeatureListParser.listFeatures();
	}

	/**
	 * Check if feature with specified id is already available at target site.
	 * 
	 * @param featureId
	 *            id of feature that should be analyzed
	 * @return <code>true</code> if feature with id <code>featureId</code> is installed at target site, else <code>false</code>
	 */
	public synchronized boolean isInstalled(String featureId) {
		ITargetSite targetSite = getInstance().readTargetSite();
		return TargetSiteUtil.isInstalled(featureId, targetSite);
	}

	/**
	 * Check if feature with specified id is up to date at target site.
	 * 
	 * @param featureId
	 *            id of feature that should be analyzed
	 * @param pvi
	 *            version of feature that should be analyzed
	 * @return <code>true</code> if feature with id <code>featureId</code> is up to date at target site, else <code>false</code>
	 */
	public synchronized boolean isUpToDate(String featureId, PluginVersionIdentifier pvi) {
		ITargetSite targetSite = getInstance().readTargetSite();
		return TargetSiteUtil.isUpToDate(featureId, pvi, targetSite);
	}

	/**
	 * Read target site.
	 * 
	 * @return ITargetSite model object of target location
	 */
	public ITargetSite readTargetSite() {
		String targetLocation = getTargetLocation();
		// readTargetSite itself is unsynchronized; concurrent callers may both read the site, and
		// the later put wins. A null read is stored but looks like a miss, so it is read again
		// next time.
		ITargetSite result = this.cache.get(targetLocation);
		if (result == null) {
			result = LorrotorAnalyzer.read(targetLocation);
			this.cache.put(targetLocation, result);
		}
		return result;
	}

	/**
	 * For example, if "/opt/x" holds an "eclipse" folder and neither "features" nor "plugins",
	 * "/opt/x/eclipse" is used. Paths that are not directories are returned unchanged.
	 */
	private static String getTargetLocation() {
		Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
		String result = prefs.getString("TARGET_SITE");

		// If the target directory contains an eclipse directory but no
		// features or plugins, use the eclipse subdirectory instead.

		File file = new File(result);
		if (file.isDirectory()) {
			File[] children = file.listFiles();

			if (!containsName(children, "features") && !containsName(children, "plugins")
							&& containsName(children, "eclipse")) result = new File(file, "eclipse").toString();
		}
		return result;
	}

	private static boolean containsName(File[] children, String name) {
		boolean result = false;
		for (int i = 0; !result && i < children.length; i++)
			result = children[i].getName().equals(name);
		return result;
	}

}
