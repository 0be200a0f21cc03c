/*
 * Schedules features, together with the features they depend on, once the install paths have been
 * validated. The constructor filters the incoming objects down to feature references that may be
 * scheduled, and scenarios and groups found there are expanded and scheduled by nested actions of
 * their own. run validates paths and then runs performRun under a busy cursor. There, dependencies
 * are found, confirmed by the user unless the action is non-interactive, and handed to the
 * OperationManager. Failures come back from the runnable as exceptions, which run shows in an
 * error dialog and logs.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.model.IGroupedFeature;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.subscription.SubscriptionManager;
import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.core.util.DependencyFinderUtil;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.internal.actions.UIAction;
import com.lorrotor.yim.ui.internal.dialog.ConfirmScheduleDialog;
import com.lorrotor.yim.ui.internal.util.ScheduleUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.core.IFeatureReference;

public class AddToSchedule extends UIAction{
	
	/**
	 * When false, userAccepts skips the confirmation dialog and treats every dependency list as
	 * accepted; set it before calling run.
	 */
	private boolean isInteractive = true;
	
	/**
	 * Holds the feature references left by filterUncontained in a new array, so later changes to
	 * the caller's array do not affect it.
	 */
	private final Object[] elements;
	
	public AddToSchedule(final Object element){
		this(new Object[]{element});
	}
	
	public AddToSchedule(final Object[] elements){
		setImageDescriptor(
				UIImages.getImageDescriptor("SCHEDULE_ADD")); 
        this.elements = filterUncontained(elements);
	}
	
	public void setInteractive(boolean isEnabled){
		this.isInteractive = isEnabled;
	}

	/* (non-Javadoc)
	 * @see com.lorrotor.yim.ui.internal.actions.UIAction#run()
	 */
	@Override
	public void run() {
		// validate all paths
		IStatus status = OperationManager.getInstance().validateAllPaths(true);
		// An error status stops the action before any dependency search, and ReportInvalidPaths
		// explains the error and may offer to change the path.
		if (status.matches(IStatus.ERROR))
			new ReportInvalidPaths(status).run();
		else{
			IRunnableWithProgress op = new IRunnableWithProgress(){
		        public void run(IProgressMonitor monitor) throws InvocationTargetException{
		            performRun(monitor);
		        }
		    };
		    
		    // busyCursorWhile runs op in a non-UI thread while showing a busy cursor, and anything
		    // performRun throws reaches the catch below.
		    try{
		        PlatformUI
		                .getWorkbench()
		                .getProgressService()
		                .busyCursorWhile(op);
		    }catch(Exception ex){
		        // catch InvocationTargetException as well as any runtime exceptions
		        String msg = getMessage(ex);
	            String title = UITexts.addToSchedule_problemOccured;
	            MessageDialog.openError(getShell(), title, msg);
	            YIMUI.log("Problem when adding to schedule.", ex);
		    }
		}
	}
	
	/**
	 * Picks the most readable text for the dialog: the status message for a direct or wrapped
	 * CoreException, otherwise the message of the cause or of the exception itself, with null
	 * turned into an empty string.
	 */
	private String getMessage(final Exception ex){
		String result;
		
		if (ex instanceof InvocationTargetException){
		    InvocationTargetException itex = (InvocationTargetException)ex;
		    Throwable cause = itex.getCause();
			if (cause instanceof CoreException){
				// different format and prettier, if a CoreException occured.
				result = ((CoreException)cause).getStatus().getMessage();
			}
			else
				// use the cause's message
				result = cause.getMessage();
		}
		else if (ex instanceof CoreException)
			// different format and prettier, if a CoreException occured.
			result = ((CoreException)ex).getStatus().getMessage();
		else
		    result = ex.getMessage();
		
		// make sure a valid string is returned
		if (null == result)
		    result = "";
			
		return result;
	}
	
	private void performRun(final IProgressMonitor monitor) throws InvocationTargetException{
		try{
			// add all dependencies
			final Object[] deps = 
				DependencyFinderUtil.findDependencies(elements, monitor);
			// With no dependencies the user is not asked; with some, the whole addition is dropped
			// if the user declines.
			if (deps.length == 0 || userAccepts(deps)){
				OperationManager opManager = OperationManager.getInstance();
				
				// send add operation!
				List all = new ArrayList(java.util.Arrays.asList(deps));
				all.addAll(java.util.Arrays.asList(elements));
				opManager.addAllToSchedule(all.toArray(), elements);
			}
		}
		catch(CoreException cex){
			// Wrapping lets a CoreException leave IRunnableWithProgress.run, whose signature does
			// not allow it, and getMessage unwraps it again for the dialog.
			throw new InvocationTargetException(cex);
		}
	}
	
	
	/**
	 * Returns the schedulable feature references in input order. Plain references, and feature
	 * list entries that adapt to one, are checked by filterUncontainedFeatureRef, and objects of
	 * any other type are dropped.
	 */
	private Object[] filterUncontained(final Object[] candidates){
		List result = new ArrayList();
		
		for (int i = 0; i < candidates.length; i++) {
			if (candidates[i] instanceof IFeatureReference)
				filterUncontainedFeatureRef((IFeatureReference)candidates[i], result);
			else if (candidates[i] instanceof IScenario){
				IScenario scenario = (IScenario)candidates[i];
				IScenario[] scenarioArray = new IScenario[]{scenario};
				IFeatureReference[] featureRefs = ScheduleUtil.collectFeatureRefs(scenarioArray);
				new AddToSchedule(featureRefs).run();
			}
			else if (candidates[i] instanceof IGroup){
				IGroup group = (IGroup)candidates[i];
				IGroup[] groupArray = new IGroup[]{group};
				IFeatureReference[] featureRefs = ScheduleUtil.collectFeatureRefs(groupArray);
				new AddToSchedule(featureRefs).run();
			}
			else if (candidates[i] instanceof IFeatureListEntry){
				// this perspectives feature list contains adaptable objects
				IFeatureListEntry listEntry = (IFeatureListEntry)candidates[i];
				Object adapter = listEntry.getAdapter(IFeatureReference.class);
				if (adapter instanceof IFeatureReference)
					filterUncontainedFeatureRef((IFeatureReference)adapter, result);
			}
	    }
		return result.toArray();
	}
	
	/**
	 * Adds ref unless its id is the literal distribution id, and only if the medium marks the
	 * feature as contained or the subscription is not limited to contained features. Example: with
	 * isContainedOnly true and no feature found for the id, gf is null and ref is dropped.
	 */
	private void filterUncontainedFeatureRef(final IFeatureReference ref, 
			final List result){
		String id = ModelUtil.getFeatureId(ref);
		IGroupedFeature gf = MediumReader.findFeature(id);
		if (!("com.lorrotor.distribution".equals(id))
			&& ((gf != null && gf.isContained()) 
			|| !SubscriptionManager.getInstance().isContainedOnly())){
			result.add(ref);
		}
	}
	
	
	
	/**
	 * performRun may run outside the UI thread, so the dialog is shown through Display.syncExec,
	 * which blocks until the user answers.
	 */
	private boolean userAccepts(final Object[] deps){
		boolean result = true;
		if (isInteractive){
			UserAcceptsRunnable runnable = new UserAcceptsRunnable(deps);
			Display.getDefault().syncExec(runnable);
			result = runnable.getResult();
		}
		return result;
	}
	
    /**
     * Carries the dependency list into the UI thread and the user's answer back out; result stays
     * true until run has closed the dialog.
     */
    private final class UserAcceptsRunnable implements Runnable{
        private boolean result = true;
        private final Object[] deps;
        UserAcceptsRunnable(final Object[] deps){
            this.deps = deps;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            String title = UITexts.addToSchedule_title;
            String message = UITexts.addToSchedule_message;
            MessageDialog dialog = new ConfirmScheduleDialog(
                    getShell(),
                    title,
                    message,
                    deps);
            result = dialog.open() == MessageDialog.OK;
        }
        
        public boolean getResult(){
            return result;
        }
    }
}
