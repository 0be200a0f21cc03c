package com.lorrotor.client.common.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Remembers values and content hashes in a cache file, to tell whether a resource changed.
 */
public interface IResourceChangeChecker {

	/**
	 * @return the stored value, or null
	 */
	String getPreviousValue(String key);

	/**
	 * Keeps the value until {@link #save()}.
	 */
	void setValue(String key, String value);

	/**
	 * Writes the values to the cache file.
	 */
	void save() throws IOException;

	/**
	 * @param store whether to keep the new hash in the cache file when it differs
	 * @return true if the content's hash differs from the one stored under the key
	 */
	boolean checkHashChanged(String key, InputStream content, boolean store) throws IOException;

	/**
	 * Compares the hash of the text with the one stored under the key and stores the new one.
	 * 
	 * @return true if it differs
	 */
	boolean checkHashChangedBroken(String key, String content) throws IOException;
}
