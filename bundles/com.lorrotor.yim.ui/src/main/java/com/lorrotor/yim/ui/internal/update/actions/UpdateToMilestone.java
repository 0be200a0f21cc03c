package com.lorrotor.yim.ui.internal.update.actions;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.ui.internal.update.UpdateUITexts;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Switches the update to the milestone stream and starts an update.
 */
public class UpdateToMilestone extends Action implements IViewActionDelegate {
  /** The parent shell. */
  private Shell parentShell;

  /**
   * Creates a default object.
   */
  public UpdateToMilestone() {
  }

  /**
   * Creates an object with the specified parent shell.
   * 
   * @param parentShell
   *            the parent shell, must not be <code>null</code>.
   */
  public UpdateToMilestone(Shell parentShell) {
    if ( parentShell == null ) {
      throw new NullPointerException( "parentShell" ); //$NON-NLS-1$
    }
    this.parentShell = parentShell;
  }

  // Methods of IViewActionDelegate

  /**
   * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
   */
  public void init(IViewPart view) {
    // The no-argument constructor leaves parentShell null, so this is where the delegate gets its
    // shell before run is called.
    parentShell = view.getSite().getShell();
  }

  /**
   * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
   */
  public void run(IAction action) {
    run();
  }

  /**
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
   *      org.eclipse.jface.viewers.ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection) {
  // Ignore.
  }

  /**
   * Runs the switch to the milestone stream.
   */
  public void run() {
    // If the milestone stream is already in use, the user is only informed and no update is
    // started.
    if ( hasSwitched() ) {
      String title = UpdateUITexts.updateToMilestone_title;
      String message = UpdateUITexts.updateToMilestone_hasSwitched;
      MessageDialog.openInformation( parentShell, title, message );
    } else {
      boolean useMiStream = showSwitchDialog();
      if ( useMiStream ) {
        // The preference is saved before the update starts, so the switch persists even if the
        // update is cancelled or fails.
        switchStream();
        // This UpdateYIM has no action attached, so its enable or disable calls do nothing.
        new UpdateYIM( parentShell ).run();
      }
    }
  }

  /**
   * Tests if the milestone stream is already in use.
   */
  private boolean hasSwitched() {
    Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
    boolean useMilestonePref = prefs.getBoolean( "USE_MILESTONE_STREAM" ); //$NON-NLS-1$
    // Either the stored preference or the network manager reporting milestone use counts as
    // already switched.
    if ( !( useMilestonePref || NetworkManager.usesMilestoneStream() ) ) {
      return false;
    }
    return true;
  }

  /**
   * Switches the stream to the milestone stream.
   */
  private void switchStream() {
    YimPlugin plugin = YimPlugin.getDefault();
    Preferences prefs = plugin.getPluginPreferences();
    prefs.setValue( "USE_MILESTONE_STREAM", true ); //$NON-NLS-1$
    plugin.savePluginPreferences();
  }

  /**
   * Gets the user to decide if he wants to switch.
   * 
   * @return <code>true</code> if the user wants to switch, 
   * <code>false</code> if he does not want to switch.
   */
  private boolean showSwitchDialog() {
    String[] buttons = {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL};
    MessageDialog dlg = new MessageDialog( parentShell,
        UpdateUITexts.updateToMilestone_title, null,
        UpdateUITexts.updateToMilestone_question, MessageDialog.QUESTION,
        buttons, 1 );
    // Index 0 is "Yes". Any other result, including closing the dialog, counts as declining.
    if ( dlg.open() == 0 ) {
      return true;
    }
    return false;
  }
}
