package com.lorrotor.yim.core.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.update.core.ISite;

/**
 * Simple cache for sites.
 */
class SiteCache {

	/**
	 * Keys are strings chosen by the caller, either a bundle name or a path.
	 */
	private Map cache   = new HashMap();

	/**
	 * See if the cache has a site with the given key.
	 *
	 * @param key
	 *
	 * @return boolean: true if there is a site with the key.
	 */
	boolean contains(String key) {
		return cache.containsKey(key);
	}

	/**
	 * Puts the site into the cache.
	 *
	 * @param key
	 * @param site
	 */
	void put(String key, ISite site) {

		// Null sites are never stored, so contains stays false and callers read the site again.
		if (site != null) {

			cache.put(key, site);
		}
	}

	/**
	 * Gets the site from the cache with the given key.
	 *
	 * @param key
	 *
	 * @return ISite associated with the key, or null.
	 */
	ISite get(String key) {

		return (ISite)cache.get(key);
	}
}
