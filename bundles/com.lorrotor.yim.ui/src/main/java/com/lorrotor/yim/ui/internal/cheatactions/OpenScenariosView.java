/*
 * Cheat sheet step that switches perspective and opens the scenario view, then the schedule view,
 * so the schedule view is the one shown last. It schedules an example feature and finally saves
 * the current schedule as a scenario. The view classes are looked up by name once, cached in
 * static fields, and their names serve as view ids. Success depends only on whether the operation
 * manager holds any scheduled object afterwards, not on whether the example feature itself was
 * added.
 */
package com.lorrotor.yim.ui.internal.cheatactions;

import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.SaveAsScenario;
import com.lorrotor.yim.ui.views.operations.ScheduleView;

import org.eclipse.ui.PartInitException;

public final class OpenScenariosView extends AbstractCheatSheetAction {
  
  /** Uses Eclipse JDT feature as example */
  private static final String FEATURE_ID = "org.eclipse.jdt";

  static Class perspectiveClassCache;
  static Class scenarioViewClassCache;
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

      // Without the perspective, no view is opened and no scenario is saved.
      if( showPerspective( perspectiveClass.getName() ) ) {
        // find ScenarioView class
        Class scenarioViewClass = scenarioViewClassCache;
        if( scenarioViewClass == null ) {
          try {
            scenarioViewClass = Class.forName(
              "com.lorrotor.yim.ui.views.scenario.ScenarioView" );
          } catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
          }
          scenarioViewClassCache = scenarioViewClass;
        }
        // show ScenarioView
        showView( scenarioViewClass.getName() );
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
        // save the schedule as scenario if anything is scheduled
        Object[] scheduledObjects = OperationManager
          .getInstance()
          .getScheduledObjects();
        // Example: if the feature id did not resolve but two objects had been scheduled earlier,
        // the length is 2 and a scenario is still saved. With an empty schedule, nothing is saved
        // and the step reports false.
        if( scheduledObjects.length > 0 ) {
          new SaveAsScenario().run();
          result = true;
        }
      }
    } catch( PartInitException pie ) {
      // A view that cannot be created is logged, and the scenario save is skipped along with the
      // rest of the block.
      YIMUI.getDefault().getLog().log( pie.getStatus() );
    }
    return result;
  }
}
