/*
 * Cheat sheet step that runs the StartInstallation action and always reports success, whatever
 * that action does.
 */
package com.lorrotor.yim.ui.internal.cheatactions;

import com.lorrotor.yim.ui.actions.StartInstallation;

public final class StartInstallationFromCS extends AbstractCheatSheetAction {

  protected boolean doRun() {
    StartInstallation action = new StartInstallation();
    action.run();
    return true;
  }
}
