package com.lorrotor.yim.ui.rcp.dialogs;

/**
 * Data behind the self-update dialog. UPDATE_ID, LATER_ID and SKIP_ID are dialog return codes
 * compared by LauncherUpdateDialogController, so they must stay distinct.
 */
public interface IUpdateDialogInfo {

  /**
   * An button id for do update
   */
  int UPDATE_ID = 0;

  /**
   * The button id for updating later
   */
  int LATER_ID = 1;
  
  /**
   * The skip button 
   */
  int SKIP_ID = 5;

  /**
   * Get the current client version
   * @return the current version
   */
  String getCurrentVersion();

  /**
   * Get the latest client version.
   * @return the latest version
   */
  String getLatestVersion();

  /**
   * Get the content of the change log
   * @return log 
   */
  String getChangelogContent();

  /**
   * Set that we should perform an update for the latest version
   * @param doUpdate set that we should do an update or not
   */
  void setUpdate(boolean doUpdate);

  /**
   * Is the update button enabled or not?
   * @return enabled or not
   */
  boolean isUpdateButtonEnabled();

  /**
   * Is an update available
   * @return true if updatable
   */
  boolean isUpdatable();
}
