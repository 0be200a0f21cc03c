/*
 * Holds the version strings and change log shown by the update dialog. An update counts as
 * available, and the button as enabled, when the two strings differ; setUpdate ignores its
 * argument.
 */
package com.lorrotor.yim.ui.rcp.dialogs;

public class LauncherUpdateDialogInfo implements
    IUpdateDialogInfo {

  private final String current;

  private final String latest;

  private final String changeLog;

  public LauncherUpdateDialogInfo(final String current, final String latest, final String changeLog) {
    this.current = current;
    this.latest = latest;
    this.changeLog = changeLog;
  }

  @Override
  public void setUpdate(final boolean doUpdate) {
  }

  @Override
  public boolean isUpdateButtonEnabled() {
    return isUpdatable();
  }

  @Override
  public boolean isUpdatable() {
    // Plain string comparison: "1.0" against "1.0.0" counts as updatable; a null latest version
    // throws.
    return !getLatestVersion().equals(getCurrentVersion());
  }

  @Override
  public String getLatestVersion() {
    return latest;
  }

  @Override
  public String getCurrentVersion() {
    return current;
  }

  @Override
  public String getChangelogContent() {
    return changeLog;
  }
}
