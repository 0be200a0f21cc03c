package com.lorrotor.yim.ui.rcp.util;

import com.lorrotor.model.ILocalProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class WorkspaceUtil {

	/**
	 * Implements a trivial heuristic to determine an appropriate workspace.
	 * 
	 * @param localProfile
	 *            The local profile
	 * @return The workspace root or <code>null</code>
	 */
	public static File getPotentialWorkspace(ILocalProfile localProfile) {
		File result = null;
		File profileFile = localProfile.getFile();
		if (profileFile == null) {
			return null;
		}
		// The profile file itself is excluded so it does not stop its own folder from counting as
		// almost empty.
		IPath[] ignoreFileNames = new IPath[] { new Path(profileFile.getName()) };
		if (isPotentialWorkspace(profileFile.getParentFile(), ignoreFileNames)) {
			result = profileFile.getParentFile();
		}
		return result;
	}

	/**
	 * Determines if a certain directory is a potential workspace root.
	 * 
	 * @param directory
	 *            The candidate
	 * @param excludes
	 *            Exclude these children from being tested
	 * @return <code>true</code> if directory fits the heuristic
	 */
	private static boolean isPotentialWorkspace(File directory, IPath[] excludes) {
		// A folder named desktop, in any letter case, is rejected even if it holds .metadata.
		if (isDesktop(directory)) {
			return false;
		} else {
			IPath[] contents = toIPaths(directory.listFiles());
			contents = filter(contents, excludes);
			return isPotentialWorkspace(contents);
		}
	}

	/**
	 * Determines if the list of {@link IPath child entries} of a directory is
	 * an appropriate workspace.
	 * 
	 * @param contents
	 *            List of children
	 * @return <code>true</code> if directory fits the heuristic
	 */
	public static boolean isPotentialWorkspace(IPath[] contents) {
		if (hasMetadata(contents)) {
			return true;
		} else if (isAlmostEmpty(contents)) {
			return true;
		}
		return false;
	}

	private static boolean isDesktop(File directory) {
		return "desktop".equalsIgnoreCase(directory.getName());
	}

	private static IPath[] filter(IPath[] contents, IPath[] excludes) {
		List<IPath> resultList = new ArrayList<IPath>();
		resultList.addAll(Arrays.asList(contents));
		for (IPath excluded : excludes) {
			resultList.remove(excluded);
		}
		return resultList.toArray(new IPath[resultList.size()]);
	}

	private static IPath[] toIPaths(File[] files) {
		List<IPath> resultList = new ArrayList<IPath>();
		for (File file : files) {
			IPath path = new Path(file.getName());
			if (file.isDirectory()) {
				// Directories get a trailing separator so hasMetadata matches only a .metadata
				// folder, not a file; it also means an excluded file name never removes a
				// directory of the same name.
				path = path.addTrailingSeparator();
			}
			resultList.add(path);
		}
		return resultList.toArray(new IPath[resultList.size()]);
	}

	/**
	 * True for an empty list and for one holding only dot-prefixed names.
	 */
	private static boolean isAlmostEmpty(IPath[] candidates) {
		for (IPath candidate : candidates) {
			if (!candidate.lastSegment().startsWith(".")) {
				return false;
			}
		}
		return true;
	}

	private static boolean hasMetadata(IPath[] candidates) {
		for (IPath candidate : candidates) {
			if (candidate.hasTrailingSeparator()) {
				if (".metadata".equals(candidate.lastSegment())) {
					return true;
				}
			}
		}
		return false;
	}

}
