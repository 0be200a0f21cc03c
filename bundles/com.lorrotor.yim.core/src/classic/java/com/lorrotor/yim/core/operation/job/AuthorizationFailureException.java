package com.lorrotor.yim.core.operation.job;

/**
 * <p>The exception is thrown when there has been a problem caused by bad
 * credentials.</p>
 * 
 */
public class AuthorizationFailureException extends Exception {

  /**
   * The message is the log file path or status text in which the 401 response was found.
   */
  AuthorizationFailureException( final String logFileName ) {
    super( logFileName );
  }

}
