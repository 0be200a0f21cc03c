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
      // Nothing in this class enables the action again. A later selectionChanged updates the
      // profile but leaves the action disabled.
      action.setEnabled( false );
    } else {
      // Each run gets a new Shell on the current display.
      run( new Shell( display ), profile );
    }
  }

  @Override
  public final void selectionChanged( IAction action, ISelection selection ) {
    if( selection instanceof IStructuredSelection ) {
      IStructuredSelection ss = ( IStructuredSelection )selection;
      // The first element alone decides. An empty selection, or one whose first element is not a
      // profile, keeps the previously stored profile.
      if( ss.getFirstElement() instanceof ILorrotorProfile ) {
        this.profile = ( ILorrotorProfile )ss.getFirstElement();
      }
    }
  }

  protected abstract void run( Shell shell, ILorrotorProfile selection );
}
