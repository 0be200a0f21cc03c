package com.lorrotor.yim.ui.internal.update;

import org.eclipse.osgi.util.NLS;

/**
 * In this static class we will store all texts. This is mainly for reuse. 
 */
public class UpdateUITexts {

  // General update YIM actions.

  public static String updatePreferencePage_lblEnableCheck;

  public static String updateInfoCollectJob_name;
  public static String updateSelectionDialog_title;
  public static String updateSelectionDialog_grpVersions;
  public static String updateSelectionDialog_lblYIM;
  public static String updateSelectionDialog_lblDist;
  public static String updateSelectionDialog_lblPlatform;
  public static String updateSelectionDialog_msgNoUpdates;
  public static String updateSelectionDialog_msgUpdates;
  public static String updateSelectionDialog_updateButton;
  public static String updateSelectionDialog_helpLinkText;
  public static String updateSelectionDialog_cannotRunTitle;
  public static String updateSelectionDialog_cannotRunMessage;
  public static String updateSelectionDialog_errorTitle;
  public static String updateSelectionDialog_errorMessage;
  public static String updateSelectionDialog_successTitle;
  public static String updateSelectionDialog_successMessage;
  public static String updateSelectionDialog_restartMessage;

  // Version info.

  public static String featureDiff_idColumn;
  public static String featureDiff_oldColumn;
  public static String featureDiff_newColumns;

  // Switch to milestone stream.

  public static String updateToMilestone_title;
  public static String updateToMilestone_question;
  public static String updateToMilestone_hasSwitched;

  /* 
   * Don't modify the following code. This section is dedicated for
   * automatic externalization.
   */

  private static final String BUNDLE_NAME = "updateuitexts"; //$NON-NLS-1$
  private static final String PACKAGE;
  private static final String BUNDLE;

  // Find the full name of the local package.

  static Class ownerClass;

  static {
    // On first load ownerClass is still null, so the class is looked up by name and cached for the
    // blocks below.
    Class cls = ownerClass;
    if ( cls == null ) {
      try {
        cls = Class.forName( "com.lorrotor.yim.ui.internal.update.UpdateUITexts" ); //$NON-NLS-1$
      } catch ( ClassNotFoundException e ) {
        // A static initializer cannot throw a checked exception, so the failure is rethrown as a
        // linkage error.
        throw new NoClassDefFoundError( e.getMessage() );
      }
      ownerClass = cls;
    }
    PACKAGE = cls.getPackage().getName();
  }

  // Compose the full qualified name of the message file.
  static {
    // Static blocks run in textual order, so PACKAGE is already set here. The result is
    // "com.lorrotor.yim.ui.internal.update.updateuitexts".
    BUNDLE = PACKAGE + "." + BUNDLE_NAME; //$NON-NLS-1$
  }

  // Load the messages and initialize them.

  static {
    String bn = BUNDLE;
    Class cls = ownerClass;
    // The first block has already cached ownerClass, so this lookup only repeats if that block
    // stops setting it.
    if ( cls == null ) {
      try {
        cls = Class.forName( "com.lorrotor.yim.ui.internal.update.UpdateUITexts" ); //$NON-NLS-1$
      } catch ( ClassNotFoundException e ) {
        throw new NoClassDefFoundError( e.getMessage() );
      }
      ownerClass = cls;
    }
    // Fills each public static String field from the bundle key with the same name, so field names
    // must match the keys in the properties file.
    NLS.initializeMessages( bn, cls );
  }
  /*
   * End of code that should not be modified.
   */
}
