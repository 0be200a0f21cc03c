/*
 * Cheat sheet step that switches to the perspective whose id is the YIMPerspective class name and
 * selects an example feature. It then opens the view whose id is the ScheduleView class name and
 * adds that feature to it. Class objects used as ids are loaded by name once and cached in static
 * fields. Success is reported whenever the perspective exists and the view opens, even if the
 * feature id did not resolve and nothing was scheduled.
 */
package com.lorrotor.yim.ui.internal.cheatactions;

import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.views.operations.ScheduleView;

import org.eclipse.ui.PartInitException;

public final class OpenMediumExplorer extends AbstractCheatSheetAction {

  /** Uses Eclipse JDT feature as example */
  private static final String FEATURE_ID = "org.eclipse.jdt";

  static Class perspectiveClassCache;
  static Class scheduleViewClassCache;
  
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

      // When the perspective is not registered, no feature is selected, no view opens and the step
      // reports false.
      if( showPerspective( perspectiveClass.getName() ) ) {
        // select example Feature
        revealFeatureInMedium( FEATURE_ID );
        // find ScheduleView class
        Class scheduleViewClass = scheduleViewClassCache;
        if( scheduleViewClass == null ) {
          try {
            scheduleViewClass = Class.forName(
              "com.lorrotor.yim.ui.views.operations.ScheduleView" );
          } catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
          }
          scheduleViewClassCache = scheduleViewClass;
        }
        // show ScheduleView
        ScheduleView schedule
          = ( ScheduleView )showView( scheduleViewClass.getName() );
        // add example Feature to schedule
        addToSchedule( schedule, FEATURE_ID );
        result = true;
      }
    } catch( PartInitException pie ) {
      // A view that cannot be created is logged rather than propagated, leaving the result false.
      YIMUI.getDefault().getLog().log( pie.getStatus() );
    }
    return result;
  }
}
