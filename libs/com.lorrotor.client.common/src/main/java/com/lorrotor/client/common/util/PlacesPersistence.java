package com.lorrotor.client.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

import com.lorrotor.client.common.Places;
import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;

/**
 * Keeps the ids of the user's places in <code>~/.lorrotor/places</code>, one a line.
 */
public class PlacesPersistence {

	private static File file() {
		return new File(System.getProperty("user.home"), ".lorrotor/places"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reads the stored places from the server into the places; a place that can not be read is
	 * left out.
	 */
	public static void loadFromDisk(Places places, IProgressMonitor monitor) {
		if (!file().isFile()) return;
		try {
			for (String each : Files.readAllLines(file().toPath(), StandardCharsets.UTF_8)) {
				if (each.trim().length() > 0 && !places.isKnown(new PlaceID(each.trim()))) {
					try {
						places.add(new PlaceID(each.trim()), monitor);
					} catch (IOException e) {
						log("Could not read place " + each, e); //$NON-NLS-1$
					}
				}
			}
		} catch (IOException e) {
			log("Could not read " + file(), e); //$NON-NLS-1$
		}
	}

	public static void writeToDisk(Places places, IProgressMonitor monitor) {
		List<String> ids = new ArrayList<String>();
		for (Place each : places.getPlaces()) {
			ids.add(each.getPlaceID().getID());
		}
		try {
			file().getParentFile().mkdirs();
			Files.write(file().toPath(), ids, StandardCharsets.UTF_8);
		} catch (IOException e) {
			log("Could not write " + file(), e); //$NON-NLS-1$
		}
	}

	private static void log(String message, Throwable e) {
		Platform.getLog(FrameworkUtil.getBundle(PlacesPersistence.class)).log(new Status(IStatus.WARNING, "com.lorrotor.client.common", message, e)); //$NON-NLS-1$
	}
}
