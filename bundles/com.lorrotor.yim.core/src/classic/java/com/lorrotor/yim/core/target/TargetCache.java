/*
 * Maps a target location string to its parsed target site model; entries stay until clear empties
 * the whole map.
 */
package com.lorrotor.yim.core.target;

import com.lorrotor.yan.core.model.ITargetSite;

import java.util.HashMap;

/**
 * Cache single feature access to target.
 */
class TargetCache {

	private HashMap cache = new HashMap();

	void put(String key, ITargetSite element) {
		this.cache.put(key, element);
	}

	ITargetSite get(String key) {
		return (ITargetSite)this.cache.get(key);
	}

	void clear() {
		this.cache.clear();
	}
}
