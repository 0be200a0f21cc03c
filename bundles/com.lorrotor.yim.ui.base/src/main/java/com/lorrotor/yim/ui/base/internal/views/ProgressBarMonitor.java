/*
 * Drives an SWT ProgressBar from an IProgressMonitor that may be called on any thread. Each update
 * is posted with asyncExec to the bar's display, and disposal is checked both before posting and
 * inside the runnable, because the bar can be disposed in between. Work units are multiplied by
 * SCALE: beginTask(name, 5) sets the maximum to 500, and worked(2) advances the selection by 200.
 * Cancellation is a volatile flag that setCanceled sets and the worker polls.
 */
package com.lorrotor.yim.ui.base.internal.views;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Progress monitor based on a progress bar
 */
public class ProgressBarMonitor implements IProgressMonitor 
{
	/**
	 * The progress bar.
	 */
	private final ProgressBar bar;
	
	/**
	 * True, if the operation was canceled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Bar steps per work unit, so fractional internalWorked amounts still move the bar.
	 */
	private static final int SCALE = 100;
	
	public ProgressBarMonitor(ProgressBar bar)
	{
		this.bar = bar;
	}

	
	/**
	 * @see org.eclipse.core.runtime.IProgressMonitor#beginTask(java.lang.String, int)
	 */
	@Override
	public void beginTask(final String name, final int totalWork) 
	{
		if (bar.isDisposed()) return;
		bar.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (bar.isDisposed()) return;
				bar.setMinimum(0);
				bar.setMaximum(totalWork * SCALE);
				// Calls the public method, which posts the tooltip update as a further async task.
				setTaskName(name);
			}
		});
	}


	@Override
	public void done() 
	{
		if (bar.isDisposed()) return;
		bar.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (bar.isDisposed()) return;
				// Completion fills the bar no matter how much work was reported.
				bar.setSelection(bar.getMaximum());
			}
		});
	}


	@Override
	public void internalWorked(final double work) 
	{
		// Fractional work is scaled before truncation, so 0.7 adds 70 bar steps.
		if (bar.isDisposed()) return;
		bar.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (bar.isDisposed()) return;
				bar.setSelection(bar.getSelection() + (int) (work * SCALE));
			}
		});
	}


	@Override
	public boolean isCanceled() {
		return cancelled;
	}

	public void setCanceled(boolean value)
	{
		cancelled = value;
	}

	@Override
	public void setTaskName(final String name) 
	{
		if (bar.isDisposed()) return;
		bar.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (bar.isDisposed()) return;
				bar.setToolTipText(name);
			}
		});
	}


	/**
	 * Subtask names are not displayed.
	 */
	@Override
	public void subTask(String name) 
	{
	}


	@Override
	public void worked(final int work) 
	{
		if (bar.isDisposed()) return;
		bar.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (bar.isDisposed()) return;
				bar.setSelection(bar.getSelection() + work * SCALE);
			}
		});
	}
	
	
	
	
	
	
	
	
}
