/*
 * Cheat sheet step that only switches the active page to the perspective whose id is the
 * YIMPerspective class name, reporting whether that perspective is registered. The class is loaded
 * by name once and cached in a static field.
 */
package com.lorrotor.yim.ui.internal.cheatactions;

public final class OpenYIMPerspective extends AbstractCheatSheetAction {

  static Class perspectiveClassCache;
  
  protected boolean doRun() {
    // find YIMPerspective class
    Class perspectiveClass = perspectiveClassCache;
    if( perspectiveClass == null ) {
      try {
        perspectiveClass = Class.forName(
          "com.lorrotor.yim.ui.perspective.YIMPerspective" );
      } catch( ClassNotFoundException e ) {
        throw new NoClassDefFoundError( e.getMessage() );
      }
      perspectiveClassCache = perspectiveClass;
    }
    return showPerspective( perspectiveClass.getName() );
  }
  
}
