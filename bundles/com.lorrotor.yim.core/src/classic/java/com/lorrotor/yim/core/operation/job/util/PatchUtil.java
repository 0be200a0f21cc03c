/*
 * Sets osgi.splashPath in the target installation's configuration/config.ini to the distribution
 * plug-in's path. The file path comes from the file part of the target site URL. If the file is
 * missing, a message is logged and nothing is written. If the key is already present, the whole
 * file is read into memory and rewritten, and each matching line is replaced by a timestamped
 * marker comment, the old line commented out, and the new setting. Otherwise the marker and
 * setting are appended at the end.
 */
package com.lorrotor.yim.core.operation.job.util;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.util.TargetUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class PatchUtil {

	private static final String CONFIGURATION = "configuration";
	private static final String CONFIG_INI = "config.ini";
	private static final String CHANGED_COMMENT = "# changed by Lorrotor Install Manager ";
	private static final String TIME_FORMAT = "yyyyMMdd HHmm";
	private static final String PROPERTY = "osgi.splashPath";
	private static final String VALUE = "platform:/base/plugins/com.lorrotor.distribution";  
	
	public static void patchConfigIni() throws MalformedURLException, IOException {
		String fileUrl = TargetUtil.getTargetSite();
		String target = new StringBuffer(new URL(fileUrl).getFile()).append(File.separator).append(CONFIGURATION).append(File.separator).append(CONFIG_INI).toString();
		File configIni = new File(target);
		if (configIni.exists()) {
			patchConfigIni(configIni);
		} else {
			String msg = new StringBuffer("Could not find configuration file for target installation: ").append(target).toString();
			YimPlugin.log(msg, null);
		}
	}
	
	private static void patchConfigIni(File configIni) throws IOException {
		// Presence is judged by parsing the file as properties, while the rewrite below matches
		// any line whose trimmed text begins with the key.
		if (containsProperty(configIni)) {
			// fill the complete content as list
			List lines = new ArrayList();
			// All lines are read and the reader is closed before the file is reopened for writing,
			// because FileWriter empties the file when it opens.
			BufferedReader br = new BufferedReader(new FileReader(configIni));
			try {
				String line = br.readLine();
				while (line != null) {
					lines.add(line);
					line = br.readLine();
				}
			} finally {
				br.close();
			}
			PrintWriter writer = new PrintWriter(new FileWriter(configIni));
			Iterator it = lines.iterator();
			while (it.hasNext()) {
				String contentLine = (String)it.next();
				// Each matching line becomes three lines: the marker, the old line prefixed with
				// "# ", and the new key=value.
				if (contentLine.trim().startsWith(PROPERTY)) {
					writer.println(createChangedComment());
					writer.println(new StringBuffer("# ").append(contentLine).toString());
					writer.println(new StringBuffer(PROPERTY).append("=").append(VALUE).toString());
				} else {
					writer.println(contentLine);
				}
			}
			writer.close();
		} else {
			// Append mode keeps the existing content, and the blank lines around the block
			// separate it from that content.
			PrintWriter writer = new PrintWriter(new FileWriter(configIni, true));
			writer.println();
			writer.println(createChangedComment());
			writer.println(new StringBuffer(PROPERTY).append("=").append(VALUE).toString());
			writer.println();
			writer.close();
		}
	}
	
	private static boolean containsProperty(File configIni) throws IOException {
		Properties props = new Properties();
		// The file is loaded as Java properties, so the key is found whether it is followed by
		// '=', ':' or whitespace.
		FileInputStream in = new FileInputStream(configIni);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return props.containsKey(PROPERTY);
	}
	
	private static String createChangedComment() {
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		// The marker ends with the current local time, formatted as year, month and day followed
		// by hours and minutes in 24-hour form.
		String time = sdf.format(new Date());
		return new StringBuffer(CHANGED_COMMENT).append(time).toString();
	}
}
