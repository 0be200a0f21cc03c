/*
 * Cheat sheet step that switches to the perspective whose id is the YIMPerspective class name. It
 * then selects an example feature in the medium explorer and opens the view whose id is the
 * InfoView class name. It reports success only when that perspective is registered and the view
 * opened.
 */
package com.lorrotor.yim.ui.internal.cheatactions;

import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.ui.PartInitException;

public final class OpenInfoView extends AbstractCheatSheetAction {
  
  /** Uses Eclipse JDT feature as example */
  private static final String FEATURE_ID = "org.eclipse.jdt";
  
  /**
   * Each class is looked up by name on first use and kept in a static field, shared by all
   * instances and reused on later runs.
   */
  static Class perspectiveClassCache;

  static Class infoViewClassCache;
  
  protected boolean doRun() {
    boolean result = false;
    try {
      // find YIMPerspective class
      Class perspectiveClass = perspectiveClassCache;
      if( perspectiveClass == null ) {
        try {
          perspectiveClass = Class.forName(
            "com.lorrotor.yim.ui.perspective.YIMPerspective" );
        } catch( ClassNotFoundException e ) {
          // A missing class is raised as an error instead of being reported as a false result.
          throw new NoClassDefFoundError( e.getMessage() );
        }
        perspectiveClassCache = perspectiveClass;
      }

      if( showPerspective( perspectiveClass.getName() ) ) {
        // select example Feature
        revealFeatureInMedium( FEATURE_ID );
        // find InfoView class
        Class infoViewClass = infoViewClassCache;
        if( infoViewClass == null ) {
          try {
            infoViewClass = Class.forName(
              "com.lorrotor.yim.ui.views.InfoView" );
          } catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
          }
          infoViewClassCache = infoViewClass;
        }
        // show InfoView
        showView( infoViewClass.getName() );
        result = true;
      }
    } catch( PartInitException pie ) {
      // A view that fails to open is written to the plug-in log, and the step reports false.
      YIMUI.getDefault().getLog().log( pie.getStatus() );
    }
    return result;
  }
}
