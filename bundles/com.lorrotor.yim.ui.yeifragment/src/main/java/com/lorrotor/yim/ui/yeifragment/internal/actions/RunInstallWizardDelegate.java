package com.lorrotor.yim.ui.yeifragment.internal.actions;

import com.lorrotor.yim.ui.actions.RunInstallWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This class redirects to the real class in yim.ui.
 */
public class RunInstallWizardDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * Constructs a RunInstallWizardDelegate object.
	 */
	public RunInstallWizardDelegate() {
		super();
	}
  
	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
  public void dispose() {
    // do nothing
  }
  
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
  public void init(IWorkbenchWindow window) {
	// do nothing
  }
  
  /**
   * A fresh RunInstallWizard is built on every invocation and no state is kept between runs, so
   * dispose and init have nothing to do.
   */
  public void run(IAction action) {
	RunInstallWizard delegated = new RunInstallWizard();
	delegated.run();
  }

  /**
   * The selection is ignored; the action behaves the same whatever is selected.
   */
  public void selectionChanged(IAction action, ISelection selection) {
    // do nothing
  }
}
