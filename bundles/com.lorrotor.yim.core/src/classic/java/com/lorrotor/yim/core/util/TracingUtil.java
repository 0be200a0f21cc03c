package com.lorrotor.yim.core.util;

import com.lorrotor.yim.core.ITracingOptions;
import com.lorrotor.yim.core.YimPlugin;

import org.eclipse.core.runtime.Preferences;

/**
 * A tiny utility class to centrally maintain tracing points.
 */
public class TracingUtil implements ITracingOptions
{
	/**
	 * Prints standalone update commands.
	 * 
	 * @param cmds
	 *            Array of commands that will be printed to
	 *            <code>System.out</code> if standalone update command tracing
	 *            is activated.
	 */
	public static void traceUpdateCommand (String[] cmds)
	{
		// Shares the "standaloneUpdateCommands" option with traceWorkDir, so both traces switch on
		// and off together.
		if (YimPlugin
				.isTracing ("standaloneUpdateCommands"))
		{
			StringBuffer buf = new StringBuffer ();
			buf.append ("Running standalone update command:\n");

			// Each command is followed by a space, e.g. {"a", "b"} prints "a b " with a trailing
			// space. Null elements print as "null".
			for (int i = 0; i < cmds.length; i++)
			{
				buf.append (new StringBuffer (String.valueOf (cmds[i])).append (
						" ").toString ());
			}

			System.out.println (buf.toString ());
		}
	}

	/**
	 * Prints the working directory when the standalone update command is
	 * executed.
	 * 
	 * @param dir
	 *            a directory.
	 */
	public static void traceWorkDir (String dir)
	{
		if (YimPlugin
				.isTracing ("standaloneUpdateCommands"))
		{
			System.out.println (new StringBuffer ("Working directory: ")
					.append (dir).toString ());
		}
	}

	/**
	 * Prints the path check. This happens when an inferred path is used
	 * instead of the "TARGET_SITE" preference.
	 * 
	 * @param inferredPath
	 *            the path that was inferred.
	 */
	public static void tracePathCheck (String inferredPath)
	{
		if (YimPlugin.isTracing ("installPathChecks"))
		{
			// Reads the preference again, so the message shows the raw value that the inferred
			// path replaced.
			String msg = new StringBuffer ("Using inferred path '")
					.append (inferredPath).append ("' instead of '")
					.append (getPrefs ().getString ("TARGET_SITE"))
					.append ("'.").toString ();

			System.out.println (msg);
		}
	}

	/**
	 * Tracing of features' media IDs.
	 * 
	 * @param msg
	 *            a string
	 */
	public static void traceMediumIds (String msg)
	{
		if (YimPlugin.isTracing ("mediumIds"))
		{
			// The message is printed as given, with no prefix.
			System.out.println (msg);
		}
	}

	private static Preferences getPrefs ()
	{
		return YimPlugin.getDefault ().getPluginPreferences ();
	}
}
