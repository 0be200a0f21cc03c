package com.lorrotor.yim.ui.internal.update.actions;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.job.UpdateInfo;
import com.lorrotor.yim.core.operation.job.UpdateInfoCollectOp;
import com.lorrotor.yim.core.operation.job.UpdateJob;
import com.lorrotor.yim.core.util.update.UMUtil;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.internal.dialog.NetworkProblemInfo;
import com.lorrotor.yim.ui.internal.update.UpdateUITexts;
import com.lorrotor.yim.ui.internal.update.dialog.UpdateSelectionDialog;
import com.lorrotor.yim.ui.internal.update.job.UpdateInfoJobFamily;
import com.lorrotor.yim.ui.internal.util.SplashUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.operations.IBatchOperation;
import org.eclipse.update.operations.IFeatureOperation;
import org.eclipse.update.operations.IInstallFeatureOperation;

/**
 * The toolbar button or menu action that start the YIM update from the server.
 */
public class UpdateYIM implements IViewActionDelegate {
  /** The action that activated this. */
  private IAction action;
  /** The shell as parent. */
  private Shell parentShell = null;

  /**
   * Create an object.
   */
  public UpdateYIM() {
  }

  /**
   * Create an object.
   * 
   * @param parentShell
   *            the parent shell.
   */
  public UpdateYIM(Shell parentShell) {
    // parentShell may be null here, in which case getShell falls back to the active workbench
    // window.
    this();
    this.parentShell = parentShell;
  }

  /**
   * Shows the given dialog and start the installation process if the user sets
   * the OK flag.
   * 
   * @param info
   *            The info for update features.
   */
  public void showUpdateSelectionDialog(UpdateInfo info) {
    if ( info == null ) {
      throw new IllegalArgumentException( "info is null" ); //$NON-NLS-1$
    }
    UpdateSelectionDialog dlg = new UpdateSelectionDialog( getShell(), info );
    if ( dlg.open() == Dialog.OK ) {
      List opList = new ArrayList();
      try {
        // Operations are collected in the order YIM with its NLS feature, then YFES, then YPA. A
        // CoreException skips the remaining groups and discards any operations already added.
        updateYIMOperation( opList, info );
        updateYFESOperation( opList, info );
        updateYPAOperation( opList, info );
      } catch ( CoreException cex ) {
        YIMUI.log( "Unexpected problem.", cex ); //$NON-NLS-1$
        opList.clear();
        showErrorDialog( cex.getMessage() );
      }
      // With nothing to install, no job is scheduled and the action stays enabled.
      if ( opList.size() > 0 ) {
        final IBatchOperation batchOp = UMUtil.createBatchInstall( opList );
        // Execute update async in the job framework.
        Job updateJob = new UpdateJob( batchOp );
        // A user job shows progress in the UI instead of running silently in the background.
        updateJob.setUser( true );
        // The listener re-enables the action and reports the result once the job is done.
        IJobChangeListener listener = new UpdateJobListener( this, batchOp,
            info );
        updateJob.addJobChangeListener( listener );
        // Disable the action while the update job runs.
        setEnabled( false );
        updateJob.schedule();
      }
    }
  }

  /**
   * Overriden from super class.
   * 
   * @param action
   *            the associated action.
   * @param sel
   *            the selection.
   */
  public void selectionChanged(IAction action, ISelection sel) {
    // Ignore.
  }

  /**
   * Overriden from super class.
   * 
   * @param action
   *            the associated action.
   */
  public void run(IAction action) {
    // Kept so that setEnabled can toggle the action. When run is called directly, without an
    // action, enablement is left untouched.
    this.action = action;
    run();
  }

  /**
   * Overriden from super class.
   * 
   * @param view
   *            the associated view.
   */
  public void init(IViewPart view) {
    // Ignore.
  }

  /**
   * The update process starts here.
   */
  public void run() {
    // While any job of the update-info family is running, a manual update is refused.
    Job[] jobs = Job.getJobManager().find(
        UpdateInfoJobFamily.INSTANCE );
    if ( jobs.length == 0 ) {
      final UpdateInfo info = new UpdateInfo();
      IRunnableWithProgress op = new IRunnableWithProgress() {
        public void run(final IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException {
          UpdateInfoCollectOp infoCollectOp = new UpdateInfoCollectOp( info );
          infoCollectOp.run( monitor );
        }
      };
      try {
        // Blocks the caller until collection finishes. Exceptions are only logged, and the outcome
        // is judged solely by info.isFailed().
        PlatformUI.getWorkbench().getProgressService().busyCursorWhile( op );
      } catch ( Exception ex ) {
        YimPlugin.log( "Unexpected Error", ex ); //$NON-NLS-1$
      }
      if ( info.isFailed() ) {
        handleConnectionFailure();
      } else {
        showUpdateSelectionDialog( info );
      }
    } else {
      showCannotRunNowDialog();
    }
  }

  /**
   * Sets the enable state of the associated action.
   * 
   * @param isEnabled
   *            the new enablement state.
   */
  private void setEnabled(boolean isEnabled) {
    if ( action != null ) {
      action.setEnabled( isEnabled );
    }
  }

  /**
   * Returns the parent shell or the shell of the active workbench window.
   * 
   * @return the parent shell.
   */
  private Shell getShell() {
    Shell wbShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    return parentShell == null ? wbShell : parentShell;
  }

  /**
   * Show a message dialog for network connection problem and retry the update
   * process if it was requested by the user. Note: If this method is called,
   * there must be no running updateinfo retrieval process.
   */
  private void handleConnectionFailure() {
    NetworkProblemInfo dlg = new NetworkProblemInfo( getShell(), true );
    // The retry uses a fresh instance without an action or a parent shell, so it neither toggles
    // this action nor uses this shell.
    if ( dlg.open() == Dialog.OK ) {
      // Retry.
      new UpdateYIM().run();
    }
  }

  /**
   * Shows dialog that informs the user that he cannot run manualUpdate, due to
   * an already running automaticUpdate job.
   */
  private void showCannotRunNowDialog() {
    String title = UpdateUITexts.updateSelectionDialog_cannotRunTitle;
    String message = UpdateUITexts.updateSelectionDialog_cannotRunMessage;
    MessageDialog.openInformation( getShell(), title, message );
  }

  /**
   * The function called, when update succeeded.<br>
   * Displays a message, that a restart is necessary, to use the new version.
   * 
   * @param batchOp
   *            the batch operation. This contains the features, that have to be
   *            restarted.
   */
  final void showRestartDialog(IBatchOperation batchOp) {
    // A restart is offered only if at least one operation was processed. Otherwise nothing is
    // shown.
    if ( needRestart( batchOp ) ) {
      String title = UpdateUITexts.updateSelectionDialog_successTitle;
      // With features A and B processed, the result is success text + "\n" + "\nA\nB\n\n" +
      // restart text.
      String message = UpdateUITexts.updateSelectionDialog_successMessage
          + "\n" + installedFeatures( batchOp ) //$NON-NLS-1$
          + UpdateUITexts.updateSelectionDialog_restartMessage;
      MessageDialog.openInformation( getShell(), title, message );
      // openInformation blocks until it is dismissed, and the workbench then restarts without a
      // chance to postpone.
      PlatformUI.getWorkbench().restart();
    }
  }

  /**
   * Displays the error dialog for this action.
   * 
   * @param exceptionMessage
   *            the exception message as optional information.
   */
  final void showErrorDialog(String exceptionMessage) {
    String title = UpdateUITexts.updateSelectionDialog_errorTitle;
    String message = UpdateUITexts.updateSelectionDialog_errorMessage;
    // A null message shows only the generic text. Otherwise the result reads, for example, "<error
    // text>: <exception message>".
    if ( exceptionMessage != null ) {
      message = message + ": "; //$NON-NLS-1$
      message = message + exceptionMessage;
    }
    MessageDialog.openError( getShell(), title, message );
  }

  /**
   * Collect feature names to the display.
   * 
   * @param batchOp
   *            batch operation.
   * @return string with feature name.
   */
  private String installedFeatures(IBatchOperation batchOp) {
    StringBuffer result = new StringBuffer();
    IFeatureOperation[] ops = batchOp.getOperations();
    for ( int i = 0; i < ops.length; i++ ) {
      // Only processed operations are listed, so features that were skipped or failed are omitted.
      if ( ops[i].isProcessed() ) {
        result.append( ops[i].getFeature().getLabel() );
        result.append( "\n" ); //$NON-NLS-1$
      }
    }
    // An empty list stays empty. A non-empty one is padded, for example "A\n" becomes "\nA\n\n",
    // to separate it from the surrounding text.
    if ( result.length() > 0 ) {
      result.insert( 0, "\n" ); //$NON-NLS-1$
      result.append( "\n" ); //$NON-NLS-1$
    }
    return result.toString();
  }

  /**
   * Test if restart is required.
   * 
   * @param batchOp
   *            batch operation.
   * @return true if feature update required restart.
   */
  private boolean needRestart(IBatchOperation batchOp) {
    boolean restart = false;
    IFeatureOperation[] ops = batchOp.getOperations();
    // The loop stops at the first processed operation, since one is enough to require a restart.
    for ( int i = 0; i < ops.length && !restart; i++ ) {
      restart |= ops[i].isProcessed();
    }
    return restart;
  }

  /**
   * Register all available YIM features and their NLS features to be update.
   * 
   * @param opList
   *            The operation list.
   * @param info
   *            The information to update features.
   * @throws CoreException
   *             If the feature could not be retrieved from the feature
   *             reference.
   */
  private void updateYIMOperation(List opList, UpdateInfo info)
      throws CoreException {
    if ( info.doUpdateYIM() ) {
      IFeatureReference ref = info.getYIMFeatureReference();
      if ( ref != null ) {
        // The feature is resolved without progress reporting or cancellation.
        IFeature feature = ref.getFeature( new NullProgressMonitor() );
        IInstallFeatureOperation op = UMUtil.createInstallOp( feature );
        opList.add( op );
        // The NLS feature is only considered when the main YIM feature itself is being updated and
        // has a reference.
        if ( info.doUpdateNLS1() ) {
          IFeatureReference nlsRef = info.getYIMNLS1FeatureReference();
          if ( nlsRef != null ) {
            IFeature nlsFeature = nlsRef.getFeature( new NullProgressMonitor() );
            IInstallFeatureOperation nlsOp = UMUtil.createInstallOp( nlsFeature );
            opList.add( nlsOp );
          }
        }
      }
    }
  }

  /**
   * Register the YFES feature to be update.
   * 
   * @param opList
   *            The operation list.
   * @param info
   *            The information to update features.
   * @throws CoreException
   *             If the feature could not be retrieved from the feature
   *             reference.
   */
  private void updateYFESOperation(List opList, UpdateInfo info)
      throws CoreException {
    if ( info.doUpdateYFES() ) {
      IFeatureReference ref = info.getYFESFeatureReference();
      if ( ref != null ) {
        IFeature feature = ref.getFeature( new NullProgressMonitor() );
        IInstallFeatureOperation op = UMUtil.createInstallOp( feature );
        opList.add( op );
      }
    }
  }

  /**
   * Register the YPA feature to be update.
   * 
   * @param opList
   *            The operation list.
   * @param info
   *            The information to update features.
   * @throws CoreException
   *             If the feature could not be retrieved from the feature
   *             reference.
   */
  private void updateYPAOperation(List opList, UpdateInfo info)
      throws CoreException {
    if ( info.doUpdateYPA() ) {
      IFeatureReference ref = info.getYPAFeatureReference();
      if ( ref != null ) {
        IFeature feature = ref.getFeature( new NullProgressMonitor() );
        IInstallFeatureOperation op = UMUtil.createInstallOp( feature );
        opList.add( op );
      }
    }
  }

  /**
   * Handle the update job, call the listener for finish result (error or
   * sucess).
   */
  static class UpdateJobListener extends JobChangeAdapter {

    /** The batch operation to update features. */
    final IBatchOperation batchOp;
    /** The update information that handles all feature update information. */
    final UpdateInfo info;
    /** The associated "update yim" part. */
    final UpdateYIM yim;

    /**
     * Create an object.
     * 
     * @param yim
     *            the associated update yim action part.
     * @param batchOp
     *            the batch operation for update.
     * @param info
     *            the update information.
     */
    UpdateJobListener(UpdateYIM yim, IBatchOperation batchOp, UpdateInfo info) {
      this.yim = yim;
      this.info = info;
      // Only batchOp is checked here; yim and info are stored as given.
      if ( batchOp == null ) {
        throw new IllegalArgumentException( "batchOp is null" ); //$NON-NLS-1$
      }
      this.batchOp = batchOp;
    }

    /**
     * Called when the update job was executed. Inform the user by displaying a
     * message dialog about the restart requirement or if an error occure display
     * the error message. This method executes on the ui thread and starts the
     * restart dialog (build-in eclipse restart mechanism).
     * 
     * @param event
     *            the job change event handled by this.
     */
    public void done(final IJobChangeEvent event) {
      // Restore the enable state of this action and call either the
      // restart or the error message dialog.
      yim.setEnabled( true );
      Runnable op;
      // Any result that is not OK, including a cancelled job, leads to the error dialog showing
      // that result's message.
      if ( event.getResult().isOK() ) {
        op = new Runnable() {
          public void run() {
            // The switch to the included distribution and the splash generation happen before the
            // restart dialog, because that dialog may restart the workbench.
            if ( info.doUpdateYFES() ) {
              // For YFES updates switch to the included distribution.
              OperationManager.getInstance().setUseIncludedDist( true, false );
            }
            String newVersion = getNewVersionForSplash( info );
            // The splash is regenerated only when a new YFES version could be determined.
            if ( newVersion != null ) {
              SplashUtil.generate( newVersion );
            }
            yim.showRestartDialog( batchOp );
          }
        };
      } else {
        op = new Runnable() {
          public void run() {
            yim.showErrorDialog( event.getResult().getMessage() );
          }
        };
      }
      Display display = PlatformUI.getWorkbench().getDisplay();
      // done runs on the job's thread. syncExec runs the dialogs on the UI thread and blocks this
      // listener until they return.
      display.syncExec( op );
    }

    /**
     * Get the new version of YFES for new splash screen generation.
     * 
     * @param info
     *            update information.
     * @return new version of YFES core library.
     */
    final String getNewVersionForSplash(UpdateInfo info) {
      // Stays null when YFES is not being updated, has no reference, or its identifier cannot be
      // read.
      String result = null;
      IFeatureReference ref;
      try {
        if ( info.doUpdateYFES() ) {
          ref = info.getYFESFeatureReference();
          if ( ref != null ) {
            VersionedIdentifier pvi = ref.getVersionedIdentifier();
            // The version string is passed to the splash generator, for example "2.1.0".
            result = pvi.getVersion().toString();
          }
        }
      } catch ( CoreException cex ) {
        YIMUI.log( "Could not get new YFES version.", cex ); //$NON-NLS-1$
      }
      return result;
    }
  }
}
