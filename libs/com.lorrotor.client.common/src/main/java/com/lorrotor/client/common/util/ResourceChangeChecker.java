/*
 * Keeps one checker per canonical cache file, and each checker holds key/value pairs loaded from
 * that XML properties file when it is created. Values set in memory reach disk only on save, which
 * rewrites the whole file. Hash checks digest the whole content with MD5 as lowercase hex and
 * compare it with the value stored under the key. When the hash differs and store is set, they
 * keep the new hash and save at once.
 */
package com.lorrotor.client.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A change checker over a cache file in the XML properties format.
 */
public class ResourceChangeChecker implements IResourceChangeChecker {

	/**
	 * Keyed by canonical file, so different paths to one file share one instance; getInstance
	 * guards it with the class lock.
	 */
	private static final Map<File, ResourceChangeChecker> INSTANCES = new HashMap<File, ResourceChangeChecker>();

	private final File file;
	private final Properties values = new Properties();

	private ResourceChangeChecker(File file) throws IOException {
		this.file = file;
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				// A missing file leaves the values empty; a malformed file makes construction
				// throw.
				values.loadFromXML(in);
			}
		}
	}

	/**
	 * @return the checker over the cache file, which need not exist yet; one per file
	 */
	public static synchronized IResourceChangeChecker getInstance(File file) throws IOException {
		File key = file.getCanonicalFile();
		if (!INSTANCES.containsKey(key)) {
			INSTANCES.put(key, new ResourceChangeChecker(key));
		}
		return INSTANCES.get(key);
	}

	@Override
	public synchronized String getPreviousValue(String key) {
		return values.getProperty(key);
	}

	@Override
	public synchronized void setValue(String key, String value) {
		values.setProperty(key, value);
	}

	@Override
	public synchronized void save() throws IOException {
		// Creating the parent folders lets save work for a cache file that does not exist yet.
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			values.storeToXML(out, null);
		}
	}

	@Override
	public boolean checkHashChanged(String key, InputStream content, boolean store) throws IOException {
		String hash = hash(content.readAllBytes());
		// A key with no stored value gives null, which never equals a hash, so the first check of
		// a key always reports a change.
		boolean changed = !hash.equals(getPreviousValue(key));
		if (changed && store) {
			setValue(key, hash);
			save();
		}
		return changed;
	}

	@Override
	public boolean checkHashChangedBroken(String key, String content) throws IOException {
		// Always stores, so a second call with the same text returns false.
		return checkHashChanged(key, new java.io.ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true);
	}

	private static String hash(byte[] content) {
		try {
			StringBuilder result = new StringBuilder();
			for (byte each : MessageDigest.getInstance("MD5").digest(content)) { //$NON-NLS-1$
				// "%02x" on a byte gives two hex digits, so the 16-byte digest becomes 32
				// characters.
				result.append(String.format("%02x", each)); //$NON-NLS-1$
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
