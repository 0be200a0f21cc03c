/*
 * Holds the install-medium choice that MediumSelector edits: the medium path starts from the
 * plugin preference INSTALL_MEDIUM, and the included-distribution flag starts from
 * OperationManager's isUseYFES. The setters change only this object, not the preference or
 * OperationManager.
 */
package com.lorrotor.yim.ui.components;

import com.lorrotor.yim.core.IPreferenceNames;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;

import org.eclipse.core.runtime.Preferences;

public class MediumSelectorInfo implements IPreferenceNames {

  private String medium;
  private boolean useYFES;

  public MediumSelectorInfo() {
    super();
    medium = getPreferences().getString("INSTALL_MEDIUM");
    useYFES = OperationManager.getInstance().isUseYFES();
  }

  /**
   * @return Returns the medium.
   */
  public String getMedium() {
    return medium;
  }

  /**
   * @param medium
   *          The medium to set.
   */
  public void setMedium(String medium) {
    this.medium = medium;
  }

  /**
   * @return Returns the useIncludedDist.
   */
  public boolean isUseIncludedDist() {
    // The included-distribution flag is stored in the useYFES field.
    return useYFES;
  }

  /**
   * @param useIncludedDist
   *          The useIncludedDist to set.
   */
  public void setUseIncludedDist(boolean useIncludedDist) {
    this.useYFES = useIncludedDist;
  }

  private Preferences getPreferences() {
    // Reads the core plugin's preference store, which supplies the starting medium.
    return YimPlugin.getDefault().getPluginPreferences();
  }

}
