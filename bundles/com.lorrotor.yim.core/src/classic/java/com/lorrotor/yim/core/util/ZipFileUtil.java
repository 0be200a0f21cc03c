package com.lorrotor.yim.core.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.Platform;

/**
 * Helper class that deals with locating platform specific feature zip
 * archives.
 */
class ZipFileUtil
{
	/**
	 * Searches for the zip archive and returns it together with the entry
	 * matching the current platform.
	 * 
	 * @return a <code>ZipLocation</code>
	 * @throws IOException
	 *             If feature location could not be located.
	 */
	static ZipLocation findPlatformArchiveLocation () throws IOException
	{
		File zipFile = MediumReader.findIncludedPlatformArchive ();
		// The opened ZipFile is handed to the returned ZipLocation; whoever receives it is
		// responsible for closing it.
		ZipFile zf = new ZipFile (zipFile);
		ZipEntry ze;
		try
		{
			ze = findPlatformArchEntry (zf);
		}
		catch (IOException e)
		{
			zf.close ();
			throw e;
		}
		return new ZipLocation (zf, ze);
	}

	/**
	 * Finds the platform archive.
	 * 
	 * @param zipFile
	 *            The zip archive to search.
	 * @return a <code>ZipEntry</code> pointing to an archive matching the
	 *         current platform.
	 * @throws IOException
	 *             in case the archive could not be located.
	 */
	private static ZipEntry findPlatformArchEntry (ZipFile zipFile)
			throws IOException
	{
		ZipEntry source = null;
		List platforms = findPlatformEntries (zipFile);
		Iterator platformIT = platforms.iterator ();
		// The first matching entry wins, in the order the archive lists them.
		while (source == null && platformIT.hasNext ())
		{
			ZipEntry zipEntry = (ZipEntry) platformIT.next ();
			String entryName = zipEntry.getName ();
			// Plain substring test on both names, e.g. "platform-linux-gtk.zip" matches OS "linux"
			// with WS "gtk".
			if (entryName.indexOf (Platform.getOS ()) != -1
					&& entryName.indexOf (Platform.getWS ()) != -1)
			{
				source = zipEntry;
			}
		}
		// Also reached when the archive has no "platform" entries at all.
		if (source == null)
		{
			String message = "Could not locate the platform archive for this system.";
			throw new IOException (message);
		}
		return source;
	}

	/**
	 * Scans a zip file for file entries starting with "platform".
	 * 
	 * @param zipFile The zip to search the content.
	 * @return a <code>java.util.List</code> with zip entries.
	 */
	private static List findPlatformEntries (ZipFile zipFile)
	{
		List entries = new ArrayList ();
		for (Enumeration zipEntries = zipFile.entries (); zipEntries
				.hasMoreElements ();)
		{
			ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement ();
			// Entry names include their path, so an entry qualifies only if its full name starts
			// with "platform", e.g. at the archive root.
			if (!zipEntry.isDirectory ()
					&& zipEntry.getName ().startsWith ("platform"))
			{
				entries.add (zipEntry);
			}
		}

		return entries;
	}
}
