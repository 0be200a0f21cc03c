/*
 * Removes the selected user-defined profile in a background job, after a confirmation when a shell
 * is known. It works either as a view action delegate or as a standalone Action. As a delegate,
 * init supplies the shell and the workbench calls selectionChanged and run(IAction). As an Action,
 * it is built with a control and a selection provider, whose listener feeds changes into the same
 * selectionChanged. The profile field is set by selectionChanged and read by doRun, so a run
 * deletes only what the latest selection enabled.
 */
package com.lorrotor.yim.ui.base.internal.actions;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IProfileManager;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.LorrotorJob;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * An action to remove a user-defined profile.
 */
@SuppressWarnings("restriction")
public class RemoveProfile extends Action implements IViewActionDelegate {

  /**
   * Job family key; the scheduled job's belongsTo answers true for it, so pending removals can be
   * found, joined or cancelled through the job manager.
   */
  public static final Object REMOVE_PROFILE_JOB = RemoveProfile.class;
  
  /**
   * Profile chosen by the latest selectionChanged; null when the selection is not exactly one
   * user-defined profile.
   */
  private ILorrotorProfile profile;
  /**
   * Parent for the confirmation dialog; it stays null if neither the control constructor nor init
   * has run, and run then deletes without asking.
   */
  private Shell shell;

  

  /**
   * Used when the workbench creates the class as a view action delegate; init then supplies the
   * shell.
   */
  public RemoveProfile() {
  }

  
  /**
   * Starts disabled until the selection provider reports a suitable selection through the listener
   * registered at the end.
   */
  public RemoveProfile (Control parent, ISelectionProvider selectionProvider) {
    shell = parent.getShell();
    setEnabled(false);
    String imgKey = "REMOVE";
    setImageDescriptor(UIImages.getImageDescriptor(imgKey));
    setText(UITexts.removeProfile_text);
    setToolTipText(UITexts.removeProfile_tooltip);
    createSelectionListener(parent, selectionProvider);
  }

  /**
   * Does nothing while disabled; passes itself as the IAction, so doRun disables this very
   * instance.
   */
  @Override
  public void run() {
    if (isEnabled())   	
      run( this );
  }
  
  
  /**
   * Takes the shell from the view site so run can show the confirmation dialog.
   */
  public void init( IViewPart view ) {
    shell = view.getSite().getShell();
  }

  
  /**
   * With a shell, deletes only when the user confirms with OK; without one, deletes right away.
   */
  public void run( IAction action ) {
    if (shell != null) 
    {
      String title = UITexts.removeProfile_text;
      String message = "Do you really want to remove the selected profiles?";
      if (MessageDialog.openConfirm( shell, title, message )) 
        doRun( action );
    }
    else {
      doRun( action );
    }
  }

  
  /**
   * Enables the action only for exactly one selected ILorrotorProfile that is user-defined. Any other
   * selection clears profile and disables the action.
   */
  public void selectionChanged( IAction action, ISelection selection ) {
    profile = null;
    if( selection instanceof IStructuredSelection ) {
      IStructuredSelection sSelection = ( IStructuredSelection )selection;
      Object[] elements = sSelection.toArray();
      if( elements.length == 1 && elements[ 0 ] instanceof ILorrotorProfile ) {
        ILorrotorProfile candidate = ( ILorrotorProfile )elements[ 0 ];
        // The cast assumes every selected ILorrotorProfile is a LorrotorProfile, otherwise a
        // ClassCastException is thrown; user-defined is judged against the current login manager.
        if( ( ( LorrotorProfile )candidate ).isUserDefined( YimPlugin.getLoginManager() ) ) {
          profile = candidate;
        }
      }
    }
    action.setEnabled( profile != null );
  }

  private void doRun( IAction action )
  {
	// Disabling first means a second click cannot queue another delete of the same profile;
	// nothing here re-enables it, only a later selection change does.
	action.setEnabled( false );
    final IProfileManager profileManager = YimPlugin.getProfileManager();
    // Copies the field into a final local, so the job deletes the profile selected now even if the
    // selection changes before the job runs.
    final ILorrotorProfile target = profile;
    Job job = new LorrotorJob( UITexts.removeProfile_jobName ) {
      @Override
      public boolean belongsTo( Object family ) {
        if( REMOVE_PROFILE_JOB == family ) {
          return true;
        }
        return false;
      }

      @Override
      public IStatus lorrotorRun( IProgressMonitor monitor ) 
      {
        IStatus result = Status.OK_STATUS;
        // An IOException becomes an ERROR status naming the profile and its id; other exceptions
        // are not caught here.
        try {
          profileManager.deleteProfile( target );
        } catch( IOException ioe ) {
          String msg = "Could not remove profile: " + target.getName() + " (" + target.getId() + ")";
          result = new Status( IStatus.ERROR, YimPlugin.getPluginId(), 0, msg, ioe );
        }
        return result;
      }
    };
    job.schedule();
  }
  
  /**
   * Forwards each selection change to selectionChanged with this action as the IAction. It removes
   * the listener when the parent control is disposed, so the provider stops calling into the
   * action.
   */
  private void createSelectionListener( final Control parent, final ISelectionProvider selProvider ) {
	ISelectionChangedListener listener = new ISelectionChangedListener() {
	  public void selectionChanged( SelectionChangedEvent event ) {
	    RemoveProfile.this.selectionChanged( RemoveProfile.this, event.getSelection() );
	  }
	};
	selProvider.addSelectionChangedListener( listener );
	parent.addDisposeListener( new DisposeListener() {
	  public void widgetDisposed( DisposeEvent evt ) {
		selProvider.removeSelectionChangedListener( listener );
	  }
	} );
  }
}
