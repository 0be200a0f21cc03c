/*
 * Removes elements from the schedule together with the scheduled features that depend on them,
 * once the install paths have been validated. When built without elements, it clears the whole
 * schedule instead.
 */
package com.lorrotor.yim.ui.actions;

import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.DependencyFinderUtil;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.internal.actions.UIAction;
import com.lorrotor.yim.ui.internal.dialog.ConfirmScheduleDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;

public class RemoveFromSchedule extends UIAction{
	
	/**
	 * Null means clear the whole schedule; the no-argument constructor sets it.
	 */
	private final Object[] elements;

	public RemoveFromSchedule(){
        this.elements = null;
	}
	
	public RemoveFromSchedule(Object[] elements) {
		this.elements = elements;
	}
	
	

	@Override
	public void run() {
		OperationManager manager = OperationManager.getInstance();
		
		// validate all paths
		IStatus status = manager.validateAllPaths(true);
		// An error status stops the action, so neither clearing nor removal happens.
		if (status.matches(IStatus.ERROR))
			new ReportInvalidPaths(status).run();
		else{
			// clear all features from schedule
			if (elements == null){
				manager.clearSchedule();
				return;
			}
			
			Object[] dependents = findDependents();
			// Dependents go before the elements in the removal array, and when there are none no
			// confirmation is shown.
			if (dependents.length == 0 || userAccepts(dependents)){
				List all = new ArrayList(java.util.Arrays.asList(dependents));
				all.addAll(java.util.Arrays.asList(elements));
				
				manager.removeAllFromSchedule(all.toArray());
			}
		}
	}
	
	/**
	 * Searches with a NullProgressMonitor, so no progress is shown. On a CoreException it shows
	 * and logs the message and returns an empty array, so run goes on to remove the elements alone
	 * without asking.
	 */
	private Object[] findDependents(){
		// find dependencies
        IProgressMonitor monitor = new NullProgressMonitor();
		Object[] result = new Object[0];
		try{
			result = DependencyFinderUtil.findDependents(
				elements, monitor);
		}
		catch(CoreException cex){
            String title = UITexts.removeFromSchedule_problemOccured;
            MessageDialog.openError(getShell(), title, cex.getMessage());
            YIMUI.log("Problem when removing from to schedule.", cex);
		}
		return result;		
	}
	
	/**
	 * Opens the confirmation dialog on the calling thread and returns true only when the user
	 * presses OK.
	 */
	private boolean userAccepts(final Object[] deps){
        String title = UITexts.removeFromSchedule_title;
        String message = UITexts.removeFromSchedule_message;
        MessageDialog dialog = new ConfirmScheduleDialog(
                getShell(),
                title,
                message,
                deps);
        if (dialog.open() == MessageDialog.OK)
			return true;
		else
			return false;
	}
}
