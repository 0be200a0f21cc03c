/*
 * Runs at workbench startup and schedules a background job that collects update information,
 * unless the launch arguments show a PDE or development launch.
 */
package com.lorrotor.yim.ui.update;

import com.lorrotor.yim.ui.internal.update.job.UpdateInfoCollectJob;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

/**
 * Schedules a background update check at Eclipse startup.
 */
public final class StartupUpdateCheck implements IStartup {

  private static final String ARG_PDELAUNCH = "-pdelaunch";
  private static final String ARG_DEV = "-dev";

  public void earlyStartup() {
    String cmdLine = System.getProperty( "eclipse.commands" );
    if( !isPdeLaunch( toArray( cmdLine ) ) ) {
      Job updateCheck = new UpdateInfoCollectJob();
      updateCheck.schedule();
    }
  }

  /**
   * Scans the arguments until one equals "-pdelaunch" or "-dev". A null or empty array gives
   * false, so the check still runs when the property is missing. For example, {"-os", "-dev"}
   * returns true at the second entry.
   */
  boolean isPdeLaunch( final String[] args ) {
    boolean result = false;
    if( args != null ) {
      int i = 0;
      while( !result && i < args.length ) {
        String arg = args[ i ];
        result = ARG_PDELAUNCH.equals( arg ) || ARG_DEV.equals( arg );
        i++;
      }
    }
    return result;
  }

  private String[] toArray( final String cmdLine ) {
    return cmdLine == null ? new String[ 0 ]: cmdLine.split( "\\n" );
  }

}
