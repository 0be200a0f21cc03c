package com.lorrotor.yim.ui.yeifragment.internal.actions;

import com.lorrotor.yim.ui.actions.SelectMedium;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This class redirects to the real class in yim.ui.
 */
public class SelectMediumDelegate implements IWorkbenchWindowActionDelegate {

	public SelectMediumDelegate() {
	}

	public void dispose() {
	  // do nothing
	}
	
	public void init(IWorkbenchWindow window) {
	  // do nothing
	}

	/**
	 * A new SelectMedium is created per run, so this delegate holds no state and its other
	 * callbacks stay empty.
	 */
	public void run(IAction action) {
	  SelectMedium delegated = new SelectMedium();
	  delegated.run();
	}
  
	public void selectionChanged(IAction action, ISelection selection) {
	  // do nothing
	}
}
