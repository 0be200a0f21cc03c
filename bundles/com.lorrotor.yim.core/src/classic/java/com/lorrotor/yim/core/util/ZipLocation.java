package com.lorrotor.yim.core.util;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Wraps zip files together with entries within the zip file and passes them
 * around as an object.
 */
public class ZipLocation
{
	private final ZipFile zipFile;

	private final ZipEntry zipEntry;

	/**
	 * Either argument may be null; exists() reports whether both are set.
	 */
	public ZipLocation (ZipFile zipFile, ZipEntry zipEntry)
	{
		this.zipFile = zipFile;
		this.zipEntry = zipEntry;
	}

	/**
	 * Does zipFile and entry exist?
	 * 
	 * @return true if both zip file and entry are set.
	 */
	public boolean exists ()
	{
		return zipFile != null && zipEntry != null;
	}

	/**
	 * @return the zipEntry
	 */
	public ZipEntry getZipEntry ()
	{
		return zipEntry;
	}

	/**
	 * @return the zipFile
	 */
	public ZipFile getZipFile ()
	{
		return zipFile;
	}
}
