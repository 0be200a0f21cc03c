/*
 * Rewrites an eclipse.ini so it holds at most one -startup entry, keeping the launcher path that
 * sorts last. scrub reads the file, transforms the text with doScrub, writes the result to a .new
 * sibling, and then swaps it in through a .bak rename. It repeats the whole pass if the file's
 * modification time changed meanwhile.
 */
package com.lorrotor.yim.core.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Scrubbing the eclipse ini consists of getting the startup java archive to point to the correct one.
 *
 */
public class EclipseIniScrubber {

	/**
	 * Scrubs the given eclipse.ini and replaces its contents.
	 * 
	 * @param eclipseIni the file to scrub, it should exist
	 */
	public void scrub(final File eclipseIni){
		try {
			boolean success = false;
				// There is no retry count, so the loop runs until one pass sees an unchanged
				// timestamp.
				while(!success) {
					File newFile = new File(eclipseIni.getParentFile(), eclipseIni.getName() + ".new");
					File oldFile = new File(eclipseIni.getParentFile(), eclipseIni.getName() + ".bak");
					
					// The timestamp is taken before reading, so any write during the read or scrub
					// shows up as a nonzero delta.
					long lastModified = eclipseIni.lastModified();
					String contents = readFileAsString(eclipseIni);
					String scrubbedContents = doScrub(contents);
		
					FileWriter fileWriter = new FileWriter(newFile);
					try {
						fileWriter.append(scrubbedContents);
					} finally {
						fileWriter.close();
					}
					// retry if the file was modified while it was being scrubbed
					long delta = eclipseIni.lastModified() - lastModified;
					if(delta == 0) {
						// The original is moved to .bak first, so if the next rename fails it can
						// be moved back; .bak is deleted only after the new file is in place.
						if(!eclipseIni.renameTo(oldFile)) {
							throw new IOException("Could not rename " + eclipseIni + " to " + oldFile);
						}
	
						if(!newFile.renameTo(eclipseIni)) {
							oldFile.renameTo(eclipseIni);
							throw new IOException("Could not rename " + newFile + " to " + eclipseIni);
						}
						
						oldFile.delete();
						success = true;
					} else {
						// The stale output is discarded and the loop reads the file again.
						newFile.delete();
					}
				}
		} catch(Exception e) {
			throw new RuntimeException("Could not scrub eclipse.ini", e);
		}
	}

	public String doScrub(String contents) {
		String lineSeparator = System.getProperty("line.separator");
		// String.split drops trailing empty strings, so blank lines at the end of the file are not
		// kept.
		String[] programArgs = contents.split(lineSeparator);
		ArrayList<String> newProgramArgs = new ArrayList<String>();
		ArrayList<String> launchers = new ArrayList<String>();
		for(int i = 0; i<programArgs.length; i++) {
		    // A final -startup with no following line is dropped.
		    if(programArgs[i].equals("-startup")) {
		        if((i+1)<programArgs.length) {
		            launchers.add(programArgs[i+1]);
		            i++;
		        }
		    } else {
		        newProgramArgs.add(programArgs[i]);
		    }
		}
		if(!launchers.isEmpty()) {
		    // keep only the last launcher in sort order
		    Collections.sort(launchers);
		    newProgramArgs.add(0,"-startup");
		    newProgramArgs.add(1, launchers.get(launchers.size()-1));
		}
		StringBuilder stringBuilder = new StringBuilder();
        for (String programArg : newProgramArgs) {
            stringBuilder.append(programArg);
            stringBuilder.append(lineSeparator);
        }
        return stringBuilder.toString();
	}

	/**
	 * Reads the whole file in 1024-char chunks using the platform default charset.
	 */
	private static String readFileAsString(File file) throws IOException {
	    StringBuilder stringBuilder = new StringBuilder();
	    BufferedReader reader = new BufferedReader(new FileReader(file));
	    char[] buf = new char[1024];
	    int numRead=0;
	    try {
	        while((numRead=reader.read(buf)) != -1){
	            stringBuilder.append(buf, 0, numRead);
	        }
	    } finally {
	        reader.close();
	    }
	    return stringBuilder.toString();
	}
	
}
