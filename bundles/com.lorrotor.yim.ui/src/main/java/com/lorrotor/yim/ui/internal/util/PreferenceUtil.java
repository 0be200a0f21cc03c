/*
 * Builds a sorted text dump of the instance-scope preferences, leaving out each node whose name
 * contains "com.lorrotor.". getPreferences walks each remaining node depth-first through
 * collectEntries, which flattens every key into a path-qualified name with removeFirstSegment and
 * encodePath. readSortedPreferences then writes one key=value line per entry and sorts the lines.
 */
package com.lorrotor.yim.ui.internal.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Helper that reads the preference store content.
 * 
 */
public final class PreferenceUtil {
	
	

	private final static String LORROTOR_ID_PREFIX = "com.lorrotor.";
	private final static String DOUBLE_SLASH = "//";
	

	private PreferenceUtil() {
		// not intended to be instanciated.
	}

	
	/**
	 * Reads the complete preference store and sorts the key-value
	 * pairs of that store.
	 * 
	 * @return a String representing the sorted store content.
	 */
	public static String readSortedPreferences()
		throws BackingStoreException {
		
		String result = "";
		
		List list = new ArrayList();
		Properties properties = getPreferences();
		
		Iterator iterator = properties.keySet().iterator();
		
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			
			// Replace every newline by it's text representation.
			String value = properties.getProperty(key);
			// Only CRLF pairs are escaped, each becoming the four characters backslash, r,
			// backslash, n, so the value stays on one line; a lone LF is left as is.
			value = value.replaceAll("\r\n", "\\\\r\\\\n");
			
			list.add(new StringBuffer()
					.append(key)
					.append("=")
					.append(value)
					.append("\r\n").toString());
		}

		// Sort the key-value pairs...
		Collections.sort(list);
		
		// The list was sorted as whole lines, and each line starts with its key, so the output is
		// ordered by key text.
		result = createString(list);
		return result;
	}


	private static String createString(List list) {
		
		StringBuffer result = new StringBuffer();
		
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			result.append(iterator.next());	
		}

		return result.toString();
	}
	
	
	/**
	 * 
	 * @return a Properties that represents the preference content.
	 * @throws BackingStoreException
	 */
	private static Properties getPreferences()
		throws BackingStoreException {

		Properties result = new Properties();
		
		// Get the root node
		IEclipsePreferences root = Platform.getPreferencesService().getRootNode();
		
		// Without an instance node, the result is an empty Properties.
		if (root.nodeExists(InstanceScope.SCOPE)) {
			Preferences instance = root.node(InstanceScope.SCOPE);
			String[] children = instance.childrenNames();
			
			for (int i = 0; i < children.length; i++) {
				// The exclusion below matches "com.lorrotor." anywhere in the child name, not only
				// at its start.
				String child = children[i];
				
				// Exclude all YIM or YFES specific preferences... 
				if (child.indexOf(LORROTOR_ID_PREFIX) == -1) {
					Preferences node = instance.node(child);
					collectEntries(node, result);
				}
			}
			return result;
		}
		else {
			return result;
		}
	}

	
	private static void collectEntries(Preferences node, Properties properties)
		throws BackingStoreException {

		String path = node.absolutePath();
		
		String[] keys = node.keys();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			String value = node.get(key, null);
			
			// we ignore keys with no value
			if (value != null) {
				// Keys with a null value are skipped, and the name stored for each key is
				// qualified by the node's path.
				properties.put(encodePath(removeFirstSegment(path), key), value);
			}
		}
		
		String[] children = node.childrenNames();
		for (int i = 0; i < children.length; i++) {
			// The recursion covers nested nodes, so each level adds its own entries under its own
			// path.
			collectEntries(node.node(children[i]), properties);
		}
	}


	private static String removeFirstSegment(final String strPath) {
		
		IPath path = new Path(strPath);
		// Drops the scope segment, so /instance/org.foo/sub becomes org.foo/sub.
		return path.removeFirstSegments(1).toString();
	}
	
	
	private static String encodePath(final String path, final String key) {
		
		String result = "";
		int pathLength = path == null ? 0 : path.length();
		// A key that contains a slash is joined with a double slash so it stays distinct from path
		// segments: path org.foo with key a/b gives org.foo//a/b, and an empty path gives //a/b;
		// key bar gives org.foo/bar, or just bar.
		if (key.indexOf('/') == -1) {
			if (pathLength == 0)
				result = key;
			else
				result = new StringBuffer(path).append('/').append(key).toString();
		} 
		else {
			if (pathLength == 0)
				result = new StringBuffer(DOUBLE_SLASH).append(key).toString();
			else
				result = new StringBuffer(path).append(DOUBLE_SLASH).append(key).toString();
		}
		return result;
	}
}
