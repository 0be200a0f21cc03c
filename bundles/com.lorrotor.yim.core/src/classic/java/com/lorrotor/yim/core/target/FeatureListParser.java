/*
 * Builds the list of features installed at the configured target site from the text report of an
 * installed-features query. listFeatures checks that the TARGET_SITE preference is not blank, runs
 * the query, and parses the status message only when the status matches INFO; any other outcome
 * yields an empty array. parse reads the message line by line and keeps each line that parseEntry
 * accepts.
 */
package com.lorrotor.yim.core.target;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.job.FeatureInstallForwarder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;

class FeatureListParser {

	private static final String PREFIX = "Feature:";

	private static final String BLANK = " ";

	private static final String ENABLED = "enabled";

	static IFeatureListEntry[] listFeatures() {
		IFeatureListEntry[] result = new FeatureListEntry[0];

		String targetSite = getTargetSite();
		if (targetSite != null && targetSite.trim().length() > 0) {
			IStatus listStatus = FeatureInstallForwarder.queryInstalledFeatures();
			if (listStatus.matches(IStatus.INFO)) {
				String content = listStatus.getMessage();
				result = parse(content);
			}
		}

		return result;
	}

	private static String getTargetSite() {
		Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
		return prefs.getString("TARGET_SITE");
	}

	private static FeatureListEntry[] parse(String content) {
		List result = new ArrayList();
		BufferedReader br = new BufferedReader(new StringReader(content));
		try {
			String line = br.readLine();
			while (line != null) {
				FeatureListEntry entry = parseEntry(line);
				if (entry != null) result.add(entry);
				line = br.readLine();
			}
			br.close();
		} catch (IOException ioex) {
			YimPlugin.log("Unexpected problem reading UM output.", ioex);
		}
		return toArray(result);
	}

	private static FeatureListEntry parseEntry(String line) {
		FeatureListEntry result = null;
		// Lines that do not start with the prefix after trimming are ignored, so headers and other
		// report text are skipped.
		if (line.trim().startsWith(PREFIX)) {
			int start = line.indexOf(PREFIX) + PREFIX.length();
			String content = line.substring(start);
			content = content.trim();

			int versionStart = content.indexOf(BLANK);
			int enabledStart = content.indexOf(BLANK, versionStart + 1);

			// Example: "Feature: org.x 1.0.0 enabled" trims to "org.x 1.0.0 enabled" with blanks
			// at 5 and 11, giving id "org.x" and version "1.0.0". A line with fewer than two
			// blanks after the prefix is dropped.
			if (versionStart != -1 && enabledStart != -1) {
				String id = content.substring(0, versionStart).trim();
				String version = content.substring(versionStart, enabledStart).trim();
				// The flag comes from the word appearing anywhere in the whole line, not from the
				// third field alone.
				boolean enabled = line.indexOf(ENABLED) != -1;
				result = new FeatureListEntry(id, version, enabled);
			}
		}
		return result;
	}

	private static FeatureListEntry[] toArray(List list) {
		FeatureListEntry[] result = new FeatureListEntry[list.size()];
		list.toArray(result);
		return result;
	}
}
