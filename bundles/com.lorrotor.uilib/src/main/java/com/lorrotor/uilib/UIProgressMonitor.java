/*
 * Forwards progress calls from any thread to a wrapped monitor by posting each call to the
 * display's UI thread with asyncExec, so callers never block. When the wrapped monitor is also an
 * SWT control, its disposal swaps in a NullProgressMonitor and sets a flag. That flag turns every
 * forwarding method into a no-op and makes isCanceled report false.
 */
package com.lorrotor.uilib;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Useful to wrap an {@link IProgressMonitor} that belongs to some SWT control to make its methods
 * thread safe
 */
public class UIProgressMonitor implements IProgressMonitor {
	
	private final Display display;
	private IProgressMonitor monitorInUI;
	private boolean disposed = false;

	public UIProgressMonitor(IProgressMonitor monitorInUI, Display display) {
		this.monitorInUI = monitorInUI;
		this.display = display;
		// Only a monitor that is itself a widget can report disposal; any other monitor relies on
		// the display check alone.
		if (monitorInUI instanceof Control){
			((Control) monitorInUI).addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent event) {
					// Runnables already queued read monitorInUI when they run, so they land on
					// this null monitor rather than on the disposed widget.
					UIProgressMonitor.this.monitorInUI = new NullProgressMonitor();
					disposed = true;
				}});
		}
	}
	
	@Override
	public void beginTask(final String name, final int totalWork) {
		// asyncExec throws on a disposed display, so calls are dropped once either the widget or
		// the display is gone.
		if (disposed || display.isDisposed()){
			return;
		}
		display.asyncExec(new Runnable(){
			@Override
			public void run() {
				monitorInUI.beginTask(name, totalWork);
			}});
	}

	@Override
	public void done() {
		if (disposed || display.isDisposed()){
			return;
		}
		display.asyncExec(new Runnable(){
			@Override
			public void run() {
				monitorInUI.done();
			}});
	}

	@Override
	public void internalWorked(final double work) {
		if (disposed || display.isDisposed()){
			return;
		}
		display.asyncExec(new Runnable(){
			@Override
			public void run() {
				monitorInUI.internalWorked(work);
			}});
	}

	@Override
	public boolean isCanceled() {
		// Read directly on the calling thread rather than posted to the UI thread; after disposal
		// it always reports false.
		if (!disposed && monitorInUI.isCanceled()){
			return true;
		}
		return false;
	}

	@Override
	public void setCanceled(final boolean value) {
		if (disposed || display.isDisposed()){
			return;
		}
		display.asyncExec(new Runnable(){
			@Override
			public void run() {
				monitorInUI.setCanceled(value);
			}});
	}

	@Override
	public void setTaskName(final String name) {
		if (disposed || display.isDisposed()){
			return;
		}
		display.asyncExec(new Runnable(){
			@Override
			public void run() {
				monitorInUI.setTaskName(name);
			}});
	}

	@Override
	public void subTask(final String name) {
		if (disposed || display.isDisposed()){
			return;
		}
		display.asyncExec(new Runnable(){
			@Override
			public void run() {
				monitorInUI.subTask(name);
			}});
	}

	@Override
	public void worked(final int work) {
		if (disposed || display.isDisposed()){
			return;
		}
		display.asyncExec(new Runnable(){
			@Override
			public void run() {
				monitorInUI.worked(work);
			}});
	}

}
