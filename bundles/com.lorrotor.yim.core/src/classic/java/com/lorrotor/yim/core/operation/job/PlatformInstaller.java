package com.lorrotor.yim.core.operation.job;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.core.util.SmartDefaultStatus;
import com.lorrotor.yim.core.util.ZipLocation;
import com.lorrotor.yim.core.util.update.UMUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.IFeatureReference;

/**
 * The installer for the Platform. The platform archive
 * always comes as a zip archive. <br>
 * Installing into the target includes optionally updating
 * the platform archive and extracting it into the target location.
 */

public final class PlatformInstaller {


	private static final String PLATFORM_ZIP_PREFIX = "eclipse-platform-"; //$NON-NLS-1$
	private static final String ZIP_EXTENSION = ".zip"; //$NON-NLS-1$
	
	
	private PlatformInstaller() {
		// utility class
	}
	

	/**
	 * Validates the paths, optionally updates the platform archive and
	 * extracts it into the target directory.
	 */

	public static IStatus install(boolean updatePlatform, IProgressMonitor monitor) {
		// 100 ticks: 5 validation, 30 download when updatePlatform is set, 60 extraction, 5 at the
		// end; without an update only 70 are reported before done.
		monitor.beginTask(CoreTexts.installPlatformJob_installing,100);
		monitor.subTask(CoreTexts.installPlatformJob_checking);
		
		OperationManager oma = OperationManager.getInstance();
		
		IStatus result = oma.validateAllForPlatformInstall();
		monitor.worked(5);		
		// On cancel or validation error nothing is installed and the validation status is returned
		// unchanged.
		if (!monitor.isCanceled() && !result.matches(IStatus.ERROR)) {
			try{
				if (updatePlatform){
					IProgressMonitor subMon=new SubProgressMonitor(monitor, 30);
					downloadPlatform(subMon);
				}
				IProgressMonitor subMon=new SubProgressMonitor(monitor, 60);
				extract(subMon);
				monitor.worked(5);
				
			
			} catch (Exception ex) {
				// A failure after cancellation is neither logged nor reported; the validation
				// status is returned.
				if (!monitor.isCanceled()) {
					String msg = "Problem while installing the Platform."; //$NON-NLS-1$
					YimPlugin.log(msg,ex);
					SmartDefaultStatus status = new SmartDefaultStatus();
					status.setException(ex);
					result = status;
				}
			}
		}
		monitor.done();
		return result;
	}
	

	private static void downloadPlatform(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException{
		// 10 ticks for collecting update info, 90 for installing the YPA feature or credited at
		// once when it is up to date.
		monitor.beginTask(CoreTexts.installPlatformJob_downloading, 100);
		try{
			UpdateInfo info = new UpdateInfo();
			UpdateInfoCollectOp collectOp = new UpdateInfoCollectOp(info);
			SubProgressMonitor collectMon = new SubProgressMonitor(monitor, 10);
			collectOp.run(collectMon);
			// A failed collection is only rethrown when a cause was recorded; otherwise the YPA
			// check proceeds.
			if(info.isFailed() && info.getFailureCause() != null) {
				throw info.getFailureCause();
			}
			
			if (!info.isYPAUpToDate()){
				IFeatureReference ref = info.getYPAFeatureReference();
				IProgressMonitor installMon  = new SubProgressMonitor(monitor, 90);
				
				UMUtil.silentlyInstallFeature(ref, installMon);
			}else{
				monitor.worked(90);
			}
			
		}finally{
			monitor.done();
		}
	}

	/**
	 * Extracts the platform archive either from the plugin or from
	 * the local file system - depending on whether the launch 
	 * mode is in YFES mode or not.
	 * 
	 * @param monitor
	 * @throws IOException
	 * @throws CancelledException
	 */
	private static void extract(IProgressMonitor monitor) throws IOException, CancelledException {

		// isUseYFES selects the archive bundled in the plugin over the one on the install medium.
		if (OperationManager.getInstance().isUseYFES()){
			extractArchiveFromPlugin(monitor);
			
		}else{
			extractArchiveFromDisc(monitor);
		}
	}

	/**
	 * On Linux, makes the eclipse executable and all files in the
	 * jre bin directory of the just installed platform executable.
	 */
	private static void adjustFilePermissions() throws IOException{
		// Permissions are only adjusted on Linux; other systems return without change.
		if (Platform.getOS().equals("linux")){ //$NON-NLS-1$
			File eclipseDir=new File(getTargetDir(),"eclipse"); //$NON-NLS-1$
			if (isValidDir(eclipseDir)){
				// the eclipse executable file
				File eclipseExecutable=new File(eclipseDir,"eclipse"); //$NON-NLS-1$
				makeExecutable(eclipseExecutable);
			}
			String binDir="jre"+File.separator+"bin"; //$NON-NLS-1$ //$NON-NLS-2$
			File jreBinDir=new File(eclipseDir,binDir);
			// jre/bin lies inside eclipseDir, so it is skipped whenever eclipseDir does not exist.
			if (isValidDir(jreBinDir)){
				// all members of the jre 'bin'
				File[] members = jreBinDir.listFiles();
				for (int i=0; i<members.length; i++){
					// Subdirectories are skipped; only plain files get chmod +x.
					if (members[i].exists() && !members[i].isDirectory()){
						makeExecutable(members[i]);
					}
				}
			}
		}
	}

	private static boolean isValidDir(File eclipseDir) {
		if (eclipseDir!=null && eclipseDir.exists() && eclipseDir.isDirectory())
			return true;
		return false;
	}


	private static void extractArchiveFromDisc(IProgressMonitor progressMon)
			throws IOException, CancelledException {
		File archive = getArchive();
		File targetDir = getTargetDir();
		String msg = CoreTexts.installPlatformJob_extracting;
		progressMon.subTask(NLS.bind(msg, archive.getName(), targetDir.toString()));
		
		ZipExtractor.extract(archive, targetDir, progressMon);
		
		progressMon.subTask(CoreTexts.installPlatformJob_adjustingPermissions);
		// Only extraction from disc adjusts permissions; extractArchiveFromPlugin never does.
		adjustFilePermissions();
		
	}

	/**
	 * Extracts the platform archive found by {@link MediumReader#findPlatformArchiveLocation()}
	 * into the target directory.
	 * 
	 * @param monitor
	 * @throws IOException
	 * @throws CancelledException
	 */
	private static void extractArchiveFromPlugin(IProgressMonitor monitor)
			throws IOException, CancelledException {
		ZipLocation location  = MediumReader.findPlatformArchiveLocation();
		// Without a zip entry nothing is extracted and no error is raised.
		if (location.getZipEntry()!=null)
			ZipExtractor.extract(location.getZipFile(), location.getZipEntry(), getTargetDir(), monitor);
	}

	private static File getArchive() throws FileNotFoundException {
		String mediumLocation = getFromPrefs("INSTALL_MEDIUM"); //$NON-NLS-1$
		File medium = new File(mediumLocation);
		// Resolves to <medium>/platform/<archive name>; getArchiveName throws first if no archive
		// matches.
		String name =medium.toString()+File.separator+"platform"+File.separator+getArchiveName(medium); //$NON-NLS-1$
		
		return new File(name);
	}

	private static String getArchiveName(File dir) throws FileNotFoundException {
		String result=null;
		File platformDir = new File(dir,"platform"); //$NON-NLS-1$
		// Only names of the form eclipse-platform-*.zip are considered.
		File[] files = platformDir.listFiles(new FilenameFilter(){

			public boolean accept(File parent, String name) {
				if (name.startsWith(PLATFORM_ZIP_PREFIX) && name.endsWith(ZIP_EXTENSION)) return true;
				return false;
			}
		});
		// listFiles gives null when the platform directory is missing, which ends in
		// FileNotFoundException below.
		if (files!=null){
			// The first file whose name ends with the platform string plus .zip wins; listFiles
			// order is unspecified, so several matches give no fixed choice.
			for (int i=0; result==null && i<files.length; i++){
				String fileName=files[i].getName();
				String expected=MediumReader.getPlatformString()+ZIP_EXTENSION;
				if (fileName.endsWith(expected)){
					result=fileName;
				}
			}
		}
		if (result==null){
			String msg="  Could not locate the platform archive for this system."; //$NON-NLS-1$
			throw new FileNotFoundException(msg);
		}
		return result;
	}


	/**
	 * @param prefkey the preference key.
	 * @return the value for the given preference in the plugin preferences.
	 */
	private static String getFromPrefs(String prefkey) {
		Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
		String result = prefs.getString(prefkey);
		return result;
	}
	
	private static File getTargetDir() {
		String targetLocation = getFromPrefs("TARGET_SITE"); //$NON-NLS-1$
		return new File(targetLocation);
	}	
	/**
	 * Linux only (by calling method).
	 *
	 */
	private static void makeExecutable(File file) throws IOException {
		
		try {
			Runtime runtime = Runtime.getRuntime();
			String[] cmdLine={"chmod","+x",file.toString()}; //$NON-NLS-1$ //$NON-NLS-2$
			// waitFor blocks until chmod exits; any non-zero exit code becomes an IOException.
			int retVal = runtime.exec(cmdLine).waitFor();
			if(retVal != 0) {
				String msg = "chmod +x "+file+" failed";  //$NON-NLS-1$ //$NON-NLS-2$
				throw new IOException(msg);
			}
		} catch(InterruptedException e) {
			// Interruption is reported as an IOException, so callers see one failure type.
			throw new IOException("Interrupted waiting for chmod +x " + file); //$NON-NLS-1$
		}
		
	}

}
