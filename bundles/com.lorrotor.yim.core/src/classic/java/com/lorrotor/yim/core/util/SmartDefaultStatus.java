/*
 * Turns an exception into a status error message. Setting an exception also sets the error text.
 * That text comes from the cause of an invocation exception, the status message of a
 * CoreException, or the exception's own message. A see-log pointer naming the log location
 * follows, unless the message already contains it.
 */
package com.lorrotor.yim.core.util;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.YimPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;

public class SmartDefaultStatus extends DefaultStatus
{
	public SmartDefaultStatus ()
	{
		super (0);
	}

	public final void setException( Throwable ex )
	{
		super.setException(ex);
		// A null exception leaves the existing error text unchanged.
		if( ex != null )
		{
			setError (getProblemString (ex));
		}
	}

	private String getProblemString (Throwable ex)
	{
		String msg = null;
		// Recursion unwraps nested invocation exceptions. Its result is returned as is, so the
		// see-log text is not appended a second time.
		if (ex instanceof InvocationTargetException
				&& ex.getCause () != null)
		{
			// in this case use getCause ()
			msg = getProblemString (ex.getCause ());
		}
		else if (ex instanceof CoreException)
		{
			msg = new StringBuffer (String.valueOf (((CoreException) ex).getStatus ()
					.getMessage ()))
					.append ("\n").toString ();
			msg = new StringBuffer (String.valueOf (msg))
					.append (getSeeLogMessage (msg)).toString ();
		}
		else if (ex != null && ex.getMessage () != null)
		{
			msg = new StringBuffer (String.valueOf (ex.getMessage ())).
					append ("\n").toString ();
			msg = new StringBuffer (String.valueOf (msg)).
					append (getSeeLogMessage (msg)).toString ();
		}
		else
		{
			msg = new StringBuffer (String.valueOf (msg)).
					append (getSeeLogMessage (msg)).toString ();
		}

		return msg;
	}

	private String getSeeLogMessage (String msg)
	{
		String text = new StringBuffer (String
				.valueOf (CoreTexts.installFeaturesJob_seeLog)).append (YimPlugin
						.getLogLocation ()).toString ();

		// Prevents a duplicate pointer when the exception message already contains the see-log
		// text.
		if (msg != null && msg.indexOf (text) != -1)
		{
			// only append "seeLog" if it does not yet exist in the msg
			text = "";
		}
		return text;
	}
}
