/*
 * Turns the button ID returned by the self-update dialog into cached flags and an abort decision.
 * Through an IResourceChangeChecker it writes a "selfUpdatePending" flag and a per-version skip
 * flag "selfUpdateSkip_<latest>", both as the strings "true" or "false". The static helpers read
 * those values back through getPreviousValue on a later check to decide whether to prompt again.
 */
package com.lorrotor.yim.ui.rcp.dialogs;

import com.lorrotor.client.common.util.IResourceChangeChecker;
import com.lorrotor.yim.ui.rcp.UIRcpPlugin;

public class LauncherUpdateDialogController {

  /**
   * The stored flag values are these string forms, and the readers compare against TRUE the same
   * way.
   */
  private final static String FALSE = String.valueOf(false);

  private final static String TRUE = String.valueOf(true);

  /**
   * The changed cache key name
   */
  static final String CACHE_KEY_SELF_UPDATE_PENDING = "selfUpdatePending";

  /**
   * The prefix for latest version
   */
  static final String CACKE_KEY_SELF_UPDATE_SKIP_PREFIX = "selfUpdateSkip_";
  
  private final IResourceChangeChecker checker;

  private final int returnCode;

  private final IUpdateDialogInfo info;

  public LauncherUpdateDialogController(final IResourceChangeChecker checker, final int returnCode, 
      final IUpdateDialogInfo info)
  {
    this.checker = checker;
    this.returnCode = returnCode;
    this.info = info;
  }

  /**
   * Returns false only for UPDATE_ID; LATER, SKIP and any other code abort. Example: LATER_ID (1)
   * sets pending "true" and the skip flag "false", then returns true. With a null checker no flags
   * are written, but the decision is the same.
   */
  public boolean abortUpdate() {
    if (getUserSelection() == IUpdateDialogInfo.LATER_ID) {
      if (checker != null) {
        checker.setValue(CACHE_KEY_SELF_UPDATE_PENDING, TRUE);
        checker.setValue(CACKE_KEY_SELF_UPDATE_SKIP_PREFIX + getInfo().getLatestVersion(), 
            FALSE);
      }
      UIRcpPlugin.log("User wants to do the self update later.");
      return true;
    } else if (getUserSelection() == IUpdateDialogInfo.SKIP_ID) {
      if (checker != null) {
        checker.setValue(CACHE_KEY_SELF_UPDATE_PENDING, FALSE);
        checker.setValue(CACKE_KEY_SELF_UPDATE_SKIP_PREFIX + getInfo().getLatestVersion(), 
            TRUE);
      }
      UIRcpPlugin.log("User wants to skip the self update (" + getInfo().getLatestVersion() 
          + ") later.");
      return true;
    } else if (getUserSelection() == IUpdateDialogInfo.UPDATE_ID) {
      if (checker != null) {
        checker.setValue(CACHE_KEY_SELF_UPDATE_PENDING, FALSE);
        checker.setValue(CACKE_KEY_SELF_UPDATE_SKIP_PREFIX + getInfo().getLatestVersion(), 
            FALSE);
      }
    } else {
      return true;
    }
    return false;
  }

  private IUpdateDialogInfo getInfo() {
    return info;
  }

  private int getUserSelection() {
    return returnCode;
  }

  /**
   * Unlike skipSelfUpdate, this needs a non-null checker.
   */
  public static boolean hasSelfUpdatePending(final IResourceChangeChecker checker) {
    return TRUE.equals(checker.getPreviousValue(CACHE_KEY_SELF_UPDATE_PENDING));
  }

  public static boolean skipSelfUpdate(final IResourceChangeChecker checker, String latest) {
    // A null checker or an unset key yields false.
    if (checker != null && TRUE.equals(
        checker.getPreviousValue(CACKE_KEY_SELF_UPDATE_SKIP_PREFIX + latest))) 
    {
      return true;
    }
    return false;
  }
}
