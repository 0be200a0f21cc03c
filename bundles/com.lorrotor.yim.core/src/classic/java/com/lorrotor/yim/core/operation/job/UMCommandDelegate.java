/*
 * Runs Update Manager commands for features, either as one batch install or one feature at a time.
 * A batch install runs in-process through BatchInstaller when KnowThyselfUtil reports
 * self-targeting, and is otherwise forwarded through FeatureInstallForwarder. Single install,
 * uninstall, enable and disable always go through runUMCommand and the forwarder. Forwarded
 * statuses are turned into entries of the caller's feedback list by handleExitStatus. Each
 * operation then reports its ticks and checks for cancellation, throwing CancelledException if the
 * monitor was cancelled.
 */
package com.lorrotor.yim.core.operation.job;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.core.target.TargetAnalyzer;
import com.lorrotor.yim.core.util.KnowThyselfUtil;
import com.lorrotor.yim.core.util.TargetUtil;
import com.lorrotor.yop.core.application.BatchInstaller;
import com.lorrotor.yop.core.util.CSLUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * The delegate for Update Manager Commands, which are delegated via
 * FeatureInstallForwarder. 
 * <br>
 * <br>UMCommandDelegate is taking care about the details of 
 * {@link UMCommandInfo}, which encapsulates all info required for a command
 * forwarded via {@link FeatureInstallForwarder}.
 * <br>Installed features are removed from the schedule via
 * {@link OperationManager#removeFromSchedule(org.eclipse.update.core.IFeatureReference)}.
 */

class UMCommandDelegate {
	
	/**
	 * Candidates are removed from the OperationManager schedule only after the install step
	 * returns normally, so a thrown exception leaves them all scheduled.
	 */
	void performBatchInstall(IInstallInfo[] candidates, List feedbackMessages, IProgressMonitor mon, int ticks) throws Exception {

		mon.subTask(CoreTexts.installFeaturesJob_installing);
		
		String site = getInstallMedium();
		String[] features = collectIds(candidates);
		trace(features);
		if(KnowThyselfUtil.isSelfTargeting()) {
			// In self-targeting mode the medium string must parse as a URL, otherwise a
			// MalformedURLException ends the batch.
			URL siteUrl = new URL(site);
			try {
				new BatchInstaller().runBatchInstall(features, siteUrl, mon);
			} catch (CoreException cex) {
				// The analysis result is discarded and the exception rethrown, so this path never
				// adds to feedbackMessages.
				FeedbackUtil.analyzeStatusMessage(cex.toString());
				throw cex;
			}
		} else {
			IStatus exitStatus = FeatureInstallForwarder.forwardBatch(site, features);
			// The forwarder returns one status for the whole batch, so any INFO message is
			// labelled with all candidate IDs, each prefixed by a space.
			handleExitStatus(exitStatus, createIdList(candidates), feedbackMessages);
		}
		
		for (int i=0; i<candidates.length; i++){
			OperationManager.getInstance().removeFromSchedule(candidates[i].getRef());
		}
		// Ticks are reported before the cancellation check, so progress still advances when the
		// job then aborts.
		mon.worked(ticks);
		checkMonitor(mon);
	}
	
	void performSingleDisable(IInstallInfo candidate, List feedbackMessages, IProgressMonitor monitor, int ticks) throws Exception{
		IStatus exitStatus = runUMCommand(candidate, UMCommandInfo.CMD_DISABLE, monitor);
		handleExitStatus(exitStatus, candidate.getId(), feedbackMessages);
		monitor.worked(ticks);
		checkMonitor(monitor);		
	}
	void performSingleEnable(IInstallInfo candidate, List feedbackMessages, IProgressMonitor monitor, int ticks) throws Exception{
		IStatus exitStatus = runUMCommand(candidate, UMCommandInfo.CMD_ENABLE, monitor);
		handleExitStatus(exitStatus,candidate.getId(), feedbackMessages);
		monitor.worked(ticks);
		checkMonitor(monitor);		
	}

	void performSingleInstall(IInstallInfo candidate, List feedbackMessages, 
			IProgressMonitor mon, int ticks) throws Exception {

		// A feature whose exact ID and version the target already lists is skipped, yet it is
		// still removed from the schedule below.
		if (!isAlreadyInstalled(candidate)){
			IStatus exitStatus = runUMCommand(candidate, UMCommandInfo.CMD_INSTALL, mon);
			handleExitStatus(exitStatus, candidate.getId(), feedbackMessages);
		}
		OperationManager.getInstance().removeFromSchedule(candidate.getRef());
		mon.worked(ticks);
		checkMonitor(mon);
	}
	
	void performSingleUninstall(IInstallInfo candidate, List feedbackMessages, IProgressMonitor monitor, int ticks) throws Exception {
	
		// Unlike install, uninstall leaves the schedule untouched.
		IStatus exitStatus = runUMCommand(candidate, UMCommandInfo.CMD_UNINSTALL, monitor);
		handleExitStatus(exitStatus, candidate.getId(), feedbackMessages);
		
		monitor.worked(ticks);
		checkMonitor(monitor);		
	
	}
	
	private String createIdList(IInstallInfo[] candidates) {
		String[] ids=new String[candidates.length];
		for (int i=0; i<candidates.length; i++){
			ids[i]=" "+candidates[i].getId();   //$NON-NLS-1$
		}
		return CSLUtil.createCSL(ids);
	}
	
	private boolean isAlreadyInstalled(IInstallInfo candidate) {
		boolean result=false;
		IFeatureListEntry[] entries = TargetAnalyzer.getInstance().listFeatures();
		for (int i=0; !result && i<entries.length; i++){
			// Only an exact version match counts, so another installed version of the same feature
			// does not prevent the install.
			if(entries[i].getId().equals(candidate.getId()) && entries[i].getVersion().equals(candidate.getVersion())){
				result=true;
			}
		}
		return result;
	}

	/**
	 * Forwards a single Update Manager command for the given feature
	 * via {@link FeatureInstallForwarder}.
	 */
	private IStatus runUMCommand(IInstallInfo candidate, String command, IProgressMonitor mon) throws Exception {
		
		mon.subTask(candidate.getId());
		UMCommandInfo info = new UMCommandInfo(command, getInstallMedium(), TargetUtil.getTargetSite(), 
							candidate.getId(),candidate.getVersion());
		return FeatureInstallForwarder.forward(info);
	}

	private String getInstallMedium() throws Exception {
		String result;
		// In YFES mode commands read from the distribution update URL; otherwise they read from
		// the forwarder's install medium.
		if(OperationManager.getInstance().isUseYFES()) {
			result = NetworkManager.getDistUpdateURL();
		} else {
			result = FeatureInstallForwarder.getInstallMedium();
		}
		return result;
	}
	

	/** 
	 * Checks the result of performing the command and adds the resulting
	 * problem messages to the feedback messages.
	 */
	private void handleExitStatus(IStatus exitStatus, String mainFeatureID, List feedbackMessages) throws AuthorizationFailureException, NetworkConnectionException {
		// ERROR and WARNING messages are added unchanged; an OK status adds nothing.
		if (exitStatus.matches(IStatus.ERROR) || exitStatus.matches(IStatus.WARNING)){	
			feedbackMessages.add(exitStatus.getMessage());
		}
		else if (exitStatus.matches(IStatus.INFO)){
    		String statusMsg= exitStatus.getMessage();
    		// An INFO message counts only if analyzeStatusMessage returns non-null. With a feature
    		// ID it becomes, for example, "f1\n" followed by the analyzed text.
    		String msg= FeedbackUtil.analyzeStatusMessage(statusMsg);
    		if (msg != null) {
    			if (mainFeatureID!=null){
    				feedbackMessages.add(mainFeatureID+"\n"+msg); //$NON-NLS-1$
    			}else{
    				feedbackMessages.add(msg);
    			}
    		}
		}
	}

	private void checkMonitor(IProgressMonitor monitor) throws CancelledException {
		if (monitor.isCanceled()){
			throw new CancelledException();
		}
	}

	private String[] collectIds(IInstallInfo[] candidates) {
		List result=new ArrayList();
		for (int i=0; i<candidates.length; i++){
			result.add(candidates[i].getId());
		}
		return (String [])result.toArray(new String[result.size()]);
	}

	private void trace(String[] features) {
		// Batch contents are printed to standard output only when the batchCommands tracing option
		// is enabled.
		if(YimPlugin.isTracing("batchCommands"))//$NON-NLS-1$
		{
			StringBuffer sb=new StringBuffer("Batch install ");//$NON-NLS-1$
			sb.append(CSLUtil.createCSL(features));
			System.out.println(sb.toString());	
		}
	}

}
