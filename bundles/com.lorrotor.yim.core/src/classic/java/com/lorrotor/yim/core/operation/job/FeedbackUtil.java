/*
 * Turns the status text of an external update run into a short message for the user. It throws
 * AuthorizationFailureException on an HTTP 401 marker and NetworkConnectionException on a 403,
 * unknown-host or "Unable to access" marker. analyzeStatusMessage first looks for a log file named
 * in the text and, if one exists, scans that file line by line. Otherwise it picks the first
 * exception line from the text itself and checks only that line. Authorization is checked before
 * network problems, so evidence holding both a 401 and a 403 marker yields the authorization
 * exception.
 */
package com.lorrotor.yim.core.operation.job;

import com.lorrotor.yim.core.CoreTexts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class FeedbackUtil {

  // Lazily loaded CoreException class, shared by the indicators below
  static Class coreExceptionClass;

  // Exception indicator for Eclipse client
  private static final String CORE_EXCEPTION
    = new StringBuffer( ( ( coreExceptionClass
                            != null ? coreExceptionClass :
      ( coreExceptionClass
          = ( Class )getClass( "org.eclipse.core.runtime.CoreException" ) ) ) ).getName() ).append( ":" )
      .toString();

  // Exception indicator for Eclipse client
  private static final String NUMBERED_CORE_EXCEPTION
    = new StringBuffer( ( ( coreExceptionClass
                            != null ? coreExceptionClass :
      ( coreExceptionClass
          = ( Class )getClass( "org.eclipse.core.runtime.CoreException" ) ) ) ).getName() ).append( "[" )
      .toString();

  // Exception indicator for update manager client
  private static final String UM_CORE_EXCEPTION
    = "org.eclipse.update.internal.core.CoreExceptionWithRootCause:";

  // Exception indicator for a wrapped core exception
  private static final String WRAPPED_CORE_EXCEPTION
    = new StringBuffer( "Caused by: " ).append( ( ( coreExceptionClass
                                                    != null ? coreExceptionClass :
      ( coreExceptionClass
          = ( Class )getClass( "org.eclipse.core.runtime.CoreException" ) ) ) ).getName() ).append( ":" )
      .toString();

  /**
   * Ends the log file name that findLogFile cuts out of the status text.
   */
  private static final String EXT_LOG = ".log";

  /**
   * Markers are matched as substrings of a line, so a line containing HTTP response code: "401
   * followed by any text counts.
   */
  private static final String UM_AUTH_REQ = "HTTP response code: \"401";
  private static final String UM_FORBIDDEN = "HTTP response code: \"403";
  private static final String UNKNOWN_HOST = "java.net.UnknownHostException";
  private static final String UNABLE_TO_ACCESS = "Unable to access";

  // Loads the class with the given name
  private static Class getClass( final String fullName ) {
    try {
      return Class.forName( fullName );
    } catch( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

  public static String analyzeStatusMessage( final String statusMsg )
    throws AuthorizationFailureException, NetworkConnectionException
  {
    String result = null;
    // statusMsg must be non-null, since findLogFile calls indexOf on it.
    File logFile = findLogFile( statusMsg );
    if( logFile != null ) {
      checkAuthFailure( logFile );
      checkNetworkFailure( logFile );
      // When a log file exists and neither exception is thrown, the message only points to the
      // file, not to its contents.
      StringBuffer sb = new StringBuffer()
        .append( CoreTexts.feedbackUtil_log )
        .append( " " )
        .append( logFile.toString() );
      result = sb.toString();
    } else {
      // result is null when no line starts with a CoreException marker; containsResponseCode
      // treats null as no match, so null is returned without throwing.
      result = handleCoreExceptions( statusMsg );
      checkAuthFailure( result );
      checkNetworkFailure( result );
    }

    return result;
  }

  private static void checkNetworkFailure( final File logFile )
    throws NetworkConnectionException
  {
    boolean isNetworkIssue = false;
    // The |= operator keeps all three scans running, so the file may be read three times.
    isNetworkIssue |= containsResponseCode( logFile, UM_FORBIDDEN );
    isNetworkIssue |= containsResponseCode( logFile, UNKNOWN_HOST );
    isNetworkIssue |= containsResponseCode( logFile, UNABLE_TO_ACCESS );

    if( isNetworkIssue ) {
      throw new NetworkConnectionException( logFile.toString() );
    }
  }

  private static void checkNetworkFailure( final String string )
    throws NetworkConnectionException
  {
    boolean isNetworkIssue = false;
    isNetworkIssue |= containsResponseCode( string, UM_FORBIDDEN );
    isNetworkIssue |= containsResponseCode( string, UNKNOWN_HOST );
    isNetworkIssue |= containsResponseCode( string, UNABLE_TO_ACCESS );

    if( isNetworkIssue ) {
      throw new NetworkConnectionException( string );
    }
  }

  private static void checkAuthFailure( final File logFile )
    throws AuthorizationFailureException
  {
    if( containsResponseCode( logFile, UM_AUTH_REQ ) ) {
      throw new AuthorizationFailureException( logFile.toString() );
    }
  }

  private static void checkAuthFailure( final String string )
    throws AuthorizationFailureException
  {
    if( containsResponseCode( string, UM_AUTH_REQ ) ) {
      throw new AuthorizationFailureException( string );
    }
  }

  /**
   * The markers expand to "org.eclipse.core.runtime.CoreException:",
   * "org.eclipse.core.runtime.CoreException[", the update manager's CoreExceptionWithRootCause,
   * and "Caused by: " followed by the first marker. Lines are tested with startsWith, so an
   * indented line never matches. Example: "org.eclipse.core.runtime.CoreException: Unable to
   * access site" is returned and then raises NetworkConnectionException.
   */
  private static String handleCoreExceptions( final String statusMsg ) {
    String result = null;
    StringTokenizer tok = new StringTokenizer( statusMsg, "\n", false );
    while( result == null && tok.hasMoreTokens() ) {
      String line = tok.nextToken();
      if( line.startsWith( CORE_EXCEPTION )
          || line.startsWith( NUMBERED_CORE_EXCEPTION )
          || line.startsWith( UM_CORE_EXCEPTION )
          || line.startsWith( WRAPPED_CORE_EXCEPTION ) )
      {
        result = line;
      }
    }
    return result;
  }

  private static boolean containsResponseCode( final File logFile,
                                               final String respCode )
  {
    boolean result = false;

    BufferedReader br = null;
    try {
      br = new BufferedReader( new FileReader( logFile ) );
      try {
        // Stops at the first matching line. An IOException, including a file that can't be opened,
        // gives false unless a match was already found; once the file is opened, the reader is
        // closed in every case.
        for( String line = br.readLine(); !result && line != null; line
          = br.readLine() )
        {
          result = containsResponseCode( line, respCode );
        }
      } finally {
        br.close();
      }
    } catch( IOException e ) {
      // ignore
    }

    return result;
  }

  private static boolean containsResponseCode( final String line,
                                               final String respCode )
  {
    boolean result = false;

    // A null line, as when handleCoreExceptions finds nothing, never matches.
    if( line != null ) {
      result = line.indexOf( respCode ) != -1;
    }

    return result;
  }

  /**
   * The name is the trimmed text between the first "log file" and the first ".log" after it. E.g. "see log
   * file /tmp/x.log here" gives "/tmp/x.log". Returns null when either marker is missing or the
   * file doesn't exist.
   */
  private static File findLogFile( final String statusMsg ) {
    File result = null;

    final String logCaption = "log file";
    int startIndex = statusMsg.indexOf( logCaption );
    int endIndex = statusMsg.indexOf( EXT_LOG, startIndex + logCaption.length() );
    if( endIndex != -1 && startIndex != -1 ) {
      startIndex += logCaption.length();
      endIndex += EXT_LOG.length();
      String fileName = statusMsg.substring( startIndex, endIndex ).trim();
      File file = new File( fileName );
      // A name that isn't an existing file gives null, which sends analyzeStatusMessage down the
      // exception-line path.
      if( file.exists() ) {
        result = file;
      }
    }

    return result;
  }

}
