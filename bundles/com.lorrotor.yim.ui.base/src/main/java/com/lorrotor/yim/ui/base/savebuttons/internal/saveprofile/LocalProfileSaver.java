/*
 * Writes an ILorrotorProfile to a local .lorrotor file, as plain UTF-8 text or encrypted bytes.
 * save takes the given path or asks the directions for one, then in order adopts the id stored in
 * an existing file at that path, fills a blank name from the file name, stamps a timestamp
 * revision and writes the serialized profile. These steps change the caller's profile object in
 * place, even when the write then fails. Errors go to the directions and yield an unsaved status.
 */
package com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile;

import com.lorrotor.lib.Crypt;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.savebuttons.FileSavedStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.eclipse.core.runtime.Path;

public class LocalProfileSaver {
	private final ILorrotorProfile data;
	private final boolean encrypted;
	private final IFileSaveDirections directions;
	private final String fileName;

	public LocalProfileSaver(ILorrotorProfile data, boolean encrypted, IFileSaveDirections directions, String fileName) {
		this.data = data;
		this.encrypted = encrypted;
		this.directions = directions;
		this.fileName = fileName;
	}

	public FileSavedStatus save() {		
		String file = fileName;
		if (file == null) {
			file = FileName.suggestFileName(directions, data);
		}
		// Still null means the dialog was cancelled, before any change to the profile.
		if (file == null) {
			return new FileSavedStatus(); // null -> cancel pressed
		}
		
		// Runs before serialization so that overwriting a file keeps the id already stored in it.
		replaceIdFromExistingLorrotorProfile(file);
        ensureProfileName(file);
		if (!saveToXml(file)) {
			return new FileSavedStatus();
		}
		return new FileSavedStatus(new File(file));
	}
	
	/**
	 * Only fills a blank name with the file's name, e.g. "Team.lorrotor" becomes "Team".
	 */
	private void ensureProfileName(String fileName) {
	    String profileName = fileName;
        if (data.getName() == null || "".equals(data.getName().trim())) {
            // no name given -> derrive name from filename
            String name = new Path(profileName).lastSegment();
            profileName = name;
            if (name.endsWith(".lorrotor")) {
                profileName = name.substring(0, name.length() - ".lorrotor".length());
            }
            data.setName(profileName);            
        }

	}

	private boolean saveToXml(String fileName) {
		try {
			// The revision is set before wrapping so that it is part of the serialized content.
			String revision = getTimestamp();
			data.setRevision(revision);
			ILocalProfile profile = LocalProfileFactory.wrap(data);
			String content = Monsoon.serialize(profile);
			
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				if (!encrypted) {
					out.write(content.getBytes("UTF-8"));
				} else {
					// Encrypted output writes the bytes Crypt returns instead of the UTF-8 text.
					byte[] encXml = Crypt.cencrypt(new String[] { content });
					out.write(encXml);
				}
			} finally {
				// Closing in finally releases the file handle even when a write throws; that
				// exception still reaches the catch below.
				out.close();
			}
			return true;
		} catch (Exception caught) {
		    // Any failure, from serializing to closing, is shown to the user and reported as false
		    // rather than thrown.
		    directions.showErrorToUser(fileName, caught);
		    return false;
		}
	}
    
    /**
     * Builds a revision of the form yyyyMMdd-HHmm followed by four millisecond digits; seconds are
     * not included.
     */
    private static String getTimestamp() {
        StringBuilder result = new StringBuilder();

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        result.append(year);

        int month = cal.get(Calendar.MONTH) + 1; // January = 0
        if (month < 10) {
            result.append("0");
        }
        result.append(month);

        int day = cal.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            result.append("0");
        }
        result.append(day);

        result.append("-");

        int hourOffset = 0;
        int am_pm = cal.get(Calendar.AM_PM);
        // 0 - AM
        // 1 - PM        
        if (am_pm == 1) {
            hourOffset += 12;
        }
        // HOUR runs 0 to 11, so adding 12 for PM gives the 24-hour value: 2 PM becomes 14, noon
        // becomes 12 and midnight stays 0.
        int hour = cal.get(Calendar.HOUR) + hourOffset;
        if (hour < 10) {
            result.append("0");
        }
        result.append(hour);

        int minute = cal.get(Calendar.MINUTE);
        if (minute < 10) {
            result.append("0");
        }
        result.append(minute);
        
        int mil = cal.get(Calendar.MILLISECOND);        
        // Pads the milliseconds to four digits: 5 becomes 0005, 45 becomes 0045 and 450 becomes
        // 0450.
        if (mil < 10) {
            result.append("000");
        } else if (mil < 100) {
            result.append("00");
        } else if (mil < 1000) {
            result.append("0");
        }
        
        result.append(mil);        
        return result.toString();
    }

	/** Replaces the id in the given profile with an id from an existing file. */
    private void replaceIdFromExistingLorrotorProfile(String fileName) {
		File file = new File(fileName);
		// Only a file that already exists can supply an id; a new file keeps the profile's own id.
		if (file.exists()) {
			try {
			    IOperationManager oma = YimPlugin.getOperationManager();
			    IMonsoon monsoon = oma.getMonsoon();
	            String replacementId = 
					LocalProfileFactory.read(file, monsoon).getLorrotorProfile().getId();
				data.setId(replacementId);
			} catch (Exception ignored) {
				// if problem with reading file:
				// -> the profile keeps its own ID -> safe to ignore
			}
		}
	}
}
