package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.model.ILorrotorProfile;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;

/**
 * Workbench action delegate that operates on an ILorrotorProfile.
 * An instance of this class can be declared for a menu entry or a toolbar action.
 * The scenario to operate on is delivered when the selection changes.
 * If the delegated action can be triggered but no scenario is available,
 * the action is disabled. In the other case, a valid Display instance is retrieved
 * before the action is executed. If no such Display can be obtained, the action is disabled.
 * <p>
 * Actual logic has to be implemented in the abstract <code>run()</code> method.
 * </p>
 *
 */
public abstract class AbstractProfileActionDelegate implements IActionDelegate {

  private ILorrotorProfile profile;

  @Override
  public final void run( IAction action ) {
    // Display.getCurrent() is null off the UI thread, so a run from another thread only disables
    // the action.
    Display display = Display.getCurrent();
    if( profile == null || display == null || display.isDisposed() ) {
      // A later selectionChanged enables the action again once a profile is selected.
      action.setEnabled( false );
    } else {
      // Each run gets a new Shell on the current display.
      Shell shell = new Shell( display );
      try {
        run( shell, profile );
      } finally {
        shell.dispose();
      }
    }
  }

  @Override
  public final void selectionChanged( IAction action, ISelection selection ) {
    if( selection instanceof IStructuredSelection ) {
      IStructuredSelection ss = ( IStructuredSelection )selection;
      // The first element alone decides. An empty selection, or one whose first element is not a
      // profile, clears the stored profile.
      if( ss.getFirstElement() instanceof ILorrotorProfile ) {
        this.profile = ( ILorrotorProfile )ss.getFirstElement();
      } else {
        this.profile = null;
      }
    }
    action.setEnabled( profile != null );
  }

  protected abstract void run( Shell shell, ILorrotorProfile selection );
}
