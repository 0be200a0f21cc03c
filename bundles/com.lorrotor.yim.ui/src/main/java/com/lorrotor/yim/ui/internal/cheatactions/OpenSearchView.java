/*
 * Cheat sheet step that switches to the perspective named after the YIMPerspective class and opens
 * the view whose id is the SearchView class name. It then runs a search in that view for a fixed
 * example term. Both classes are resolved by name on the first run and cached in static fields.
 */
package com.lorrotor.yim.ui.internal.cheatactions;

import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.views.search.SearchView;

import org.eclipse.ui.PartInitException;

public final class OpenSearchView extends AbstractCheatSheetAction {

  /**
   * These are shared across instances, so the name lookup happens at most once per field unless it
   * fails.
   */
  static Class perspectiveClassCache;
  static Class searchViewClassCache;
  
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
          throw new NoClassDefFoundError( e.getMessage() );
        }
        perspectiveClassCache = perspectiveClass;
      }

      if( showPerspective( perspectiveClass.getName() ) ) {
        // find SearchView class
        Class searchViewClass = searchViewClassCache;
        if( searchViewClass == null ) {
          try {
            searchViewClass = Class.forName(
              "com.lorrotor.yim.ui.views.search.SearchView" );
          } catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
          }
          searchViewClassCache = searchViewClass;
        }
        // show SearchView
        SearchView view = ( SearchView )showView( searchViewClass.getName() );
        // make search
        view.search( "C++" );
        // Reached only after the search call returns; only PartInitException is caught below, so a
        // runtime exception from the search propagates instead of yielding false.
        result = true;
      }
    } catch( PartInitException pie ) {
      YIMUI.getDefault().getLog().log( pie.getStatus() );
    }
    return result;
  }

}
