package com.lorrotor.yim.core.util;

import com.lorrotor.yim.core.YimPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Class providing a customized version of {@link org.eclipse.core.runtime.Status}.
 *
 */
public class DefaultStatus extends org.eclipse.core.runtime.Status
{
  /** Constructor. Initializes this objects with given parameters. */
  public DefaultStatus (int statusCode)
  {
    // The plugin-specific code is always 0 and the message is empty until one of the setters
    // changes them.
    super (statusCode, YimPlugin.getPluginId (),
          0, "", null);
  }


  /** Constructor. Status code is IStatus.OK. */
  public DefaultStatus ()
  {
    this (IStatus.OK);
  }


  /**
   * Returns the most severe status value. The first error value found is returned;
   * otherwise, if two or more status values have the same severity, the first one is returned.
   *
   * @param status the status values.
   * @return the most severe status value or <code>null</code> should <code>status</code>
   *         be <code>null</code> or of length 0.
   */
  public static IStatus getMostSevere (IStatus[] status)
  {
    IStatus result = null;
    if (status != null && status.length > 0)
    {
      // Any ERROR is returned, even if a CANCEL status with a higher severity value occurs in the
      // array.
      result = findFirstError (status);
      if (result == null)
      {
        result = findMostSevere (status);
      }
    }
    return result;
  }


  /**
   * Sets/changes the error message.
   *
   * @param errorMessage an expressive error message. Must not be <code>null</code>.
   */
  public void setError (String errorMessage)
  {
    setMessage (errorMessage);
    setSeverity (IStatus.ERROR);
  }


  public void setWarning (String message)
  {
    setMessage (message);
    setSeverity (IStatus.WARNING);
  }


  public void setInfo (String message)
  {
    setMessage (message);
    setSeverity (IStatus.INFO);
  }


  public void setCode (int code)
  {
    super.setCode (code);
  }


  /**
   * A null throwable leaves this status unchanged. Otherwise the severity becomes ERROR and the
   * message is the throwable's message, or empty when it has none.
   */
  public void setException (Throwable thr)
  {
    if (thr != null)
    {
      super.setException (thr);
      String msg = thr.getMessage () == null ? "" : thr.getMessage ();
      setError (msg);
    }
  }


  /**
   * The comparison is strict, so among equal severities the earlier status is kept.
   */
  private static boolean isMoreSevere (IStatus curr, IStatus result)
  {
    if (curr.getSeverity () > result.getSeverity ())
    {
      return true;
    }
    return false;
  }


  /** Returns the first {@link #ERROR} value from the <code>status</code> array. */
  private static IStatus findFirstError (IStatus[] status)
  {
    IStatus result = null;
    for (int i = 0; result == null && i < status.length; i++)
    {
      if (status[i].matches (IStatus.ERROR))
      {
        result = status[i];
      }
    }
    return result;
  }


  /**
   * Every element must be non-null, since findFirstError has already called a method on each one.
   */
  private static IStatus findMostSevere (IStatus[] status)
  {
    IStatus result = null;
    for (int i = 0; i < status.length; i++)
    {
      if (result == null)
      {
        result = status[i];
      }
      else if (isMoreSevere (status[i], result))
      {
        result = status[i];
      }
    }
    return result;
  }
}
