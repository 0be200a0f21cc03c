package com.lorrotor.yim.core.operation.job;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.IPreferenceNames;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.job.util.InstallInfoBuilder;
import com.lorrotor.yim.core.target.TargetAnalyzer;
import com.lorrotor.yim.core.util.DefaultStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The install job for Features. <br>
 * Each overall process of installing into the target - this includes
 * installing the scheduled feature(s) from the install medium and
 * cleaning up afterwards - is represented by this job.
 */

public class InstallFeaturesJob extends Job implements IFailureProvidingJob, IPreferenceNames{

	private final UMCommandDelegate delegate = new UMCommandDelegate();
	private Exception failureCause;
	
	/**
	 * The job name is the fully qualified name of this class, looked up once by reflection and
	 * cached in jobClass.
	 */
	public InstallFeaturesJob() throws ClassNotFoundException {
		super(getJobClassName());
	}
	
	private static Class jobClass;
	private static String getJobClassName() throws ClassNotFoundException {
		Class c = jobClass;
		if (c == null) {
			try {
				c = Class.forName("com.lorrotor.yim.core.operation.job.InstallFeaturesJob"); //$NON-NLS-1$
			} catch(ClassNotFoundException e) {
				// A failed lookup is rethrown as NoClassDefFoundError, an Error, so it is not
				// caught as the declared ClassNotFoundException.
				throw new NoClassDefFoundError(e.getMessage());
			}
			jobClass=c;
		}
		return c.getName();
	}
	
	public Throwable getFailureCause() {
		return failureCause;
	}
	
	/**
	 * Matching OperationJobFamily.INSTANCE by identity lets IJobManager cancel or join this job
	 * together with all other operation jobs.
	 */
	public boolean belongsTo(Object family){
		if (family == OperationJobFamily.INSTANCE) return true;
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(IProgressMonitor monitor) {
		
		// Proxy settings are refreshed before validation and before the forwarder contacts the
		// distribution.
		NetworkManager.updateProxySettings();
		
		IStatus prepareStatus = prepare(monitor);
		try{
			
			// Installing is skipped on cancel, on a validation error, or when the forwarder is not
			// ready; cleanup in the finally block still runs.
			if (!monitor.isCanceled() && !prepareStatus.matches(IStatus.ERROR) &&
					FeatureInstallForwarder.distPluginReady(monitor)) {
				List feedbackMessages = new ArrayList();
				IInstallInfo[] featuresToInstall=InstallInfoBuilder.getInstalls();
				performInstall(featuresToInstall,feedbackMessages,monitor);
				
				// Non-empty feedback becomes a CoreException in failureCause; problems reach the
				// caller only through getFailureCause.
				if (feedbackMessages.size()>0){
					DefaultStatus newStatus=new DefaultStatus();
					newStatus.setError(getProblemString(feedbackMessages));
					failureCause = new CoreException(newStatus);
				}
			}
			
		} catch(Exception ex) {
			failureCause = ex;
		} finally {
			// Runs on success, cancel and exception alike, so the extension file is removed and
			// the target cache reset on every outcome.
			monitor.subTask(CoreTexts.installFeaturesJob_cleanup);
			performCleanup();
			monitor.done();
		}

		// Always a fresh DefaultStatus; callers read the outcome from getFailureCause.
		IStatus result = new DefaultStatus();
		return result;
	}
	
	private void performInstall(IInstallInfo[] featuresToInstall, List feedbackMessages, IProgressMonitor mon) throws Exception{	
	
		// 400 of the 1000 ticks begun in prepare; prepare itself reports 50.
		delegate.performBatchInstall(featuresToInstall, feedbackMessages, mon, 400);
		
	}	
	


	/**
	 * Prepare the install. Right now this simply does a static split (monitor
	 * is divided into 1000 parts) and validates all paths.
	 */
	private IStatus prepare(IProgressMonitor monitor) {
		
		// Starts the 1000-tick task that performInstall draws from later.
		monitor.beginTask(CoreTexts.installFeaturesJob_installing, 1000);
		monitor.subTask(CoreTexts.installFeaturesJob_installing);
		IStatus result = OperationManager.getInstance().validateAllPaths(false);
		// Any error, a missing medium or an invalid target, becomes the failure cause; it also
		// stops the install through the status check in run.
		if (result.matches(IStatus.ERROR)){
			failureCause=new CoreException(result);
		} 
		monitor.worked(50);
		return result;
	}

	private String getProblemString(List feedbackMessages) {
		String result= CoreTexts.installFeaturesJob_problems;
		for (int i=0; i<feedbackMessages.size(); i++){
			// Each message ends with a newline, so the log hint follows on its own line.
			result+=feedbackMessages.get(i)+"\n"; //$NON-NLS-1$
		} 
		result+=CoreTexts.installFeaturesJob_seeLog+YimPlugin.getLogLocation(); 
		return result;
	}

	private Preferences getPrefs() {
		return YimPlugin.getDefault().getPluginPreferences();
	}

	private void performCleanup() {
		try {
			removeExtensionFile();
		} catch(Exception e) {
			/** ignore silently - can't break-cleanup. **/
		} finally {
			// Invalidated in finally so the next feature listing rereads the target even when file
			// removal failed.
			TargetAnalyzer.getInstance().invalidate();
		}
	}
	
	

	

	/**
	 * Removes the .eclipseextension file from the target site directory,
	 * or from its eclipse subdirectory if it is not found there.
	 */
	private void removeExtensionFile() {
		String ext = ".eclipseextension"; //$NON-NLS-1$
		File dir = new File(getPrefs().getString("TARGET_SITE")); //$NON-NLS-1$
		File extFile = new File(dir, ext);
		// Falls back to the eclipse subdirectory of the target site.
		if (!extFile.exists()) extFile = new File(dir, "eclipse"+ /*$NON-NLS-1$*/ (File.separator + ext) /*$NON-NLS-1$*/);
		if (extFile.exists()) extFile.delete();
	} 
	

	
}
