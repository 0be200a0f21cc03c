package com.lorrotor.yim.core.operation;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.internal.operation.validator.DistributionMediumValidator;
import com.lorrotor.yim.core.internal.operation.validator.IFileSystemLiaison;
import com.lorrotor.yim.core.internal.operation.validator.JavaIOFileSystemLiaison;
import com.lorrotor.yim.core.util.DefaultStatus;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Validates the different pieces of information the user can enter during
 * the collection phase, i.e. paths. Returns Status
 * instances to give fine grained information, i.e. OK, info or error.
 *
 */
public class Validator {
	public static final int OK = 0;
	public static final int ERROR_MEDIUM_NOT_SPECIFIED = 1;
	public static final int ERROR_NO_SUCH_MEDIUM = 2;
	public static final int ERROR_INVALID_TARGET = 3;
	/**
	 * A slot for unspecific problems.
	 */
	public static final int ERROR_OTHER = 999;
	private static final String PLATFORM_FOLDER_31 = "org.eclipse.platform_3.1";
	private static final String PLATFORM_FOLDER_32 = "org.eclipse.platform_3.2";
	private static final String PLATFORM_FOLDER_33 = "org.eclipse.platform_3.3";
	private static final String PLATFORM_FOLDER_4 = "org.eclipse.platform_4.";
	
	/**
	 * This method is provided for convenience. It will indicate whether a given status
	 * instance points out a missing medium. In this case, the method returns true.
	 * @param status The status to test.
	 * @return If matching, true, otherwise false.
	 */
	public static boolean isMediumMissing(IStatus status) {
		boolean result = false;
		if (status != null) {
			int code = status.getCode();
			// Codes 1 and 2 count as a missing medium. Other error codes, including ERROR_OTHER,
			// do not.
			if ((code == ERROR_MEDIUM_NOT_SPECIFIED) || (code == ERROR_NO_SUCH_MEDIUM)) {
				result = true;
			}
		}
		return result;
	}
	

	/**
	 * This method is provided for convenience. It will indicate whether a given status
	 * instance points out a problem with the target site. In this case, the method returns true.
	 * @param status The status to test.
	 * @return If matching, true, otherwise false.
	 */
	public static boolean isTargetMissing(IStatus status) {
		boolean result = false;
		if (status != null) {
			int code = status.getCode();
			// validateForAdd sets ERROR_INVALID_TARGET only for a nonexistent path. Its other
			// errors leave the code unset, so they do not count here.
			if (code == ERROR_INVALID_TARGET) {
				result = true;
			}
		}
		return result;
	}
	
	
	/**
	 * Validates the install medium path, taking into account whether the included 
	 * distribution is used or not.
	 * @param candidate The candidate path to check.
	 * @param useIncludedDist If true, then the included distribution is used.
	 * 
	 * @return A status instance containing info about the validated path / medium.
	 */
	public static IStatus validateInstallMedium(String candidate, boolean useIncludedDist) {
		// A new validator and file system liaison are created on every call. No state carries over
		// between validations.
		IFileSystemLiaison fileSystemLiaison = new JavaIOFileSystemLiaison();
		DistributionMediumValidator mediumValidator = new DistributionMediumValidator(fileSystemLiaison);
		return mediumValidator.validate(candidate, useIncludedDist);
	}
	
	/**
	 * Do the YIM validation for "Add more content configuration". 
	 * @return A Status instance with information about path validity.
	 */
	public static IStatus validateForAdd(String candidate) {
		DefaultStatus result = new DefaultStatus();
		// candidate must be non-null. Blank or whitespace-only input is rejected before any file
		// system access.
		if (candidate.trim().equals("")) {
			result.setError(CoreTexts.validator_noEclipseInstallation); 
		}
		else if (!new File(candidate).exists()) {
			String msg = NLS.bind(CoreTexts.validator_noSuchFile, candidate);
			result.setError(msg);  
			result.setCode(ERROR_INVALID_TARGET); 
		}
		else if (!isEclipseProduct(candidate)) {
			String msg = new StringBuffer()
								.append(CoreTexts.validator_noEclipseInstallation1)
								.append(candidate)
								.append(CoreTexts.validator_noEclipseInstallation2)
								.toString(); 
			result.setError(msg);
		}
		else if (!isEclipse31Up(candidate)) {
			String msg = NLS.bind(CoreTexts.validator_eclipseTooOld, candidate);
			result.setError(msg);
		}
		
		return result;
	}
	
	
	/**
	 * Do the YIM validation for Platform install. 
	 * @return A Status instance with information about path validity.
	 */
	public static IStatus validateForPlatformInstall(String candidate) {
		DefaultStatus result = new DefaultStatus();
		// The checks run in this order and the first failure wins. Cheap string checks come before
		// file system access.
		if (candidate.trim().equals("")) {
			result.setError(CoreTexts.validator_noDirectory);
		}
		else if (!isAbsolutePath(candidate)) {
			String msg = new StringBuffer()
						.append(CoreTexts.validator_noAbsolutePath1)
						.append(candidate)
						.append(CoreTexts.validator_noAbsolutePath2)
						.toString();
			result.setError(msg);
		}
		else if (!isValidPath(candidate)) {
			String msg = new StringBuffer()
							.append(CoreTexts.validator_noValidPath1)
							.append(candidate)
							.append(CoreTexts.validator_noValidPath2)
							.toString();
			result.setError(msg);
		}
		else if (!new File(candidate).exists()) {
			String msg = new StringBuffer()
							.append(CoreTexts.validator_installToNewFolder1)
							.append(candidate)
							.append(CoreTexts.validator_installToNewFolder2)
							.toString();
			result.setInfo(msg);
		}
		else if (!isEmptyDirectory(candidate)) {
			String msg = new StringBuffer()
							.append(CoreTexts.validator_noEmptyDir1)
							.append(candidate)
							.append(CoreTexts.validator_noEmptyDir2)
							.toString();
			result.setError(msg);
		}
		
		return result;
	}
	
	
	/**
	 * Validates the target site path for the current wizard run. Depending on the type of
	 * operation currently active either validateForPlatformInstall or validateForAdd is called.
	 * 
	 * @param candidate The candidate path to validate.
	 * @return A status instance with information about the result of the validate operation.
	 */
	public static IStatus validateTargetSite(String candidate) {
		IStatus result = new DefaultStatus();
		OperationType type = OperationType.read();
		// For YOXOSIFY, or any other type, the new DefaultStatus is returned without any path
		// check.
		if (type == OperationType.PLATFORM) {
			result = Validator.validateForPlatformInstall(candidate);
		}
		else if (type == OperationType.ADD_MORE) {
			result = Validator.validateForAdd(candidate);
		}
		
		return result;
	}
	

	
	private static boolean isEclipseProduct(String candidate) {
		return isEclipseBase(candidate, ".eclipseproduct");
	}
	
	private static boolean isEclipseBase(String candidate, String marker) {
		boolean result = false;
		
		File file = new File(candidate);
		// A directory qualifies if it holds "features", "plugins" and the marker entry. Otherwise
		// its "eclipse" subfolder is checked the same way, so "dir/eclipse" and
		// "dir/eclipse/eclipse" also pass.
		if (isExistingDirectory(file)) {
			File[] children = file.listFiles();
			// listFiles returns null on an I/O error. The && chain then skips containsName, which
			// would fail on a null array.
			result = (children != null);
			result = result && (containsName(children, "features"));
			result = result && (containsName(children, "plugins"));
			result = result && (containsName(children, marker));
			
			// Sometimes, there is a folder eclipse inside the base dir
			String subFolder = new StringBuffer(candidate)
									.append(File.separator)
									.append("eclipse")
									.toString();
			// Recursion stops at the first level where no "eclipse" directory exists.
			result = result || isEclipseBase(subFolder, marker);
		}
		
		return result;
	} 
	
	private static boolean containsName(File[] children, String name) {
		boolean result = false;
		int i = 0;
		while (!result && (i < children.length)) {
			result = children[i].getName().equals(name);
			i++;
		}
		return result;
	}
	
	private static boolean isEmptyDirectory(String candidate) {
		boolean result = false;
		
		File file = new File(candidate);
		if (isExistingDirectory(file)) {
			// A directory that cannot be listed counts as not empty.
			if (file.listFiles() != null) {
				File[] children = file.listFiles();
				result = (children.length == 0);
			}
		}
		
		return result;
	}
	
	private static boolean isExistingDirectory(File file) {
		if (file.exists() && file.isDirectory()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Internal helper method to test for the presence of the Eclipse 3.1, 3.2, 3.3 and 4.x platform
	 * feature folders, i.e. whether the candidate seems to be a valid Eclipse 3.1 or better installation.
	 * @param candidate The candidate to test.
	 * @return True, if at all sensible, and false if criteria are violated.
	 */
	private static boolean isEclipse31Up(String candidate) {
		boolean result = false;
		File file = new File(candidate);
		if (file.exists() && file.isDirectory()) {
			File features = new File(file, "features");
			if (features.exists() && features.isDirectory()) {
				File[] fds = features.listFiles();
				result = isEclipse31Up(fds);
			}
			
			// Sometimes, there is a folder eclipse inside the base dir
			String subFolder = new StringBuffer(candidate)
			                        .append(File.separator)
			                        .append("eclipse")
			                        .toString();
			// As in isEclipseBase, a nested "eclipse" folder is accepted when the top level has no
			// matching feature.
			result = result || isEclipse31Up(subFolder);
		}
		return result;
	}
	
	private static boolean isEclipse31Up(File[] featureDirs) {
		boolean result = false;
		if (featureDirs != null) {
			// This is a prefix match. "org.eclipse.platform_3.2.0.v2006" matches
			// PLATFORM_FOLDER_32, and "org.eclipse.platform_3.10" would also match
			// PLATFORM_FOLDER_31. Any 4.x platform is better than 3.1 as well.
			result = containsNameStart(featureDirs, PLATFORM_FOLDER_31) ||
			         containsNameStart(featureDirs, PLATFORM_FOLDER_32) ||
			         containsNameStart(featureDirs, PLATFORM_FOLDER_33) ||
			         containsNameStart(featureDirs, PLATFORM_FOLDER_4);
		}
		return result;
	}
	
	private static boolean containsNameStart(File[] children, String nameStart) {
		boolean result = false;
		int i = 0;
		while (!result && (i < children.length)) {
			result = children[i].getName().startsWith(nameStart);
			i++;
		}
		return result;
	}
	
	private static boolean isAbsolutePath(String candidate) {
		IPath path = new Path(candidate);
		// Absoluteness follows Eclipse Path rules, so on Windows "C:/x" is absolute but "x/y" is
		// not.
		return path.isAbsolute();
	}
	
	private static boolean isValidPath(String candidate) {
		// As OS seem to allow very different paths, we check for chars
		// that are illegal in all OS.
		char[] illegalChars = new char[] {'*', '?', '<', '>', '"', '|' };
		boolean result = true;
		int i = 0;
		char aChar;
		while (result && (i < illegalChars.length)) {
			aChar = illegalChars[i];
			result = (candidate.indexOf(aChar) == -1);
			i++;
		}
		
		return result;
	}
}
