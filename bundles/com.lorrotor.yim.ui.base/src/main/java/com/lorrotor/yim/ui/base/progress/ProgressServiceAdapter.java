package com.lorrotor.yim.ui.base.progress;

import com.lorrotor.uilib.progress.ILorrotorRunnable;

/**
 * Adapter for the Eclipse progress monitoring service thread handling.
 */
public class ProgressServiceAdapter
{
	private final org.eclipse.ui.progress.IProgressService service;

	/**
	 * The constructor storing the specified service object.
	 * 
	 * @param service the Eclipse platform service object
	 */
	public ProgressServiceAdapter(org.eclipse.ui.progress.IProgressService service)
	{
		this.service = service;
	}

	/**
	 * Executes the specified task as progress-aware runnable.
	 * 
	 * @param runnable the task to execute
	 * @throws IllegalStateException if the method is not called from within the UI thread
	 */
	public void execute(ILorrotorRunnable runnable)
	{
		// Runs the task without forking, so it blocks the UI thread and must start there.
		if (org.eclipse.swt.widgets.Display.getCurrent() == null)
			throw new IllegalStateException("Must be called from within the UI thread.");

		try
		{
			// fork=false runs the task in the calling thread; cancelable=true lets the user cancel
			// it.
			service.run(false, true, runnable);
		}

		catch (java.lang.reflect.InvocationTargetException caught)
		{
			runnable.handleException(caught);
		}

		catch (InterruptedException caught)
		{
			// The interrupt flag is set again so callers can still see the interruption.
			Thread.currentThread().interrupt();
			runnable.handleException(caught);
		}

		catch (Exception caught)
		{
			runnable.handleException(caught);
		}

		catch (LinkageError caught)
		{
			runnable.handleException(caught);
		}

		catch (AssertionError caught)
		{
			runnable.handleException(caught);
		}

		finally
		{
			// Feedback is given on every path, including after a handled exception and before any
			// other Error propagates.
			runnable.giveUserFeedback();
		}
	}
}
