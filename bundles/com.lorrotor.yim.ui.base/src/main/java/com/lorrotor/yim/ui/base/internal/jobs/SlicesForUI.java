/*
 * Collects the slices of the operation manager's current place and hands them to a receiver as a
 * new Place that carries that place id. run() resolves the place through SliceUtil from the
 * manager's monsoon, then calls the receiver on the field shell's display thread and waits for it.
 * perform() decides how run() executes: directly with a supplied monitor, otherwise forked in a
 * progress dialog over the active window, or inline with a NullProgressMonitor when no window is
 * active.
 */
package com.lorrotor.yim.ui.base.internal.jobs;

import com.lorrotor.lib.ParamCheck;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.SliceUtil;
import com.lorrotor.yim.core.services.IOperationManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 *
 * Returns the slices of the current place to a callback receiver
 *
 */
public class SlicesForUI implements IRunnableWithProgress {

	private ISliceIndexReceiver callback;
	/**
	 * Only its display is used, to run the callback; perform() builds its dialog on the active
	 * window's shell instead.
	 */
	private final Shell shell;



	public SlicesForUI(final ISliceIndexReceiver callback, final Shell shell) {
		this.shell = shell;
		initCallback(callback);
	}


	public void run(final IProgressMonitor monitor) {
		final IOperationManager oma = YimPlugin.getOperationManager();
		final IMonsoon monsoon = oma.getMonsoon();
		final PlaceID placeId = oma.getPlace();
		final Place place = SliceUtil.getPlace(placeId, monsoon);
		Collection<ISlice> slices = new ArrayList<ISlice>();
		slices = place.getSlices();
		// A new Place is built instead of passing the looked-up one, so the receiver gets only the
		// place id and its slices.
		final Place resultIndex = new Place();
		resultIndex.setPlaceID(placeId);
		resultIndex.addAll(slices);
		// syncExec runs the callback on the UI thread and blocks until it returns, so a forked
		// run() can hand results to widget code and does not finish before the receiver does.
		shell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				callback.receive(resultIndex);
			}
		});
	}


	private void initCallback(final ISliceIndexReceiver callback) {
		ParamCheck.isNotNull("callback", callback);
		this.callback = callback;
	}

	/**
	 * Helper for calling us by UI
	 */
	public void perform() {
		// A null monitor selects the progress-dialog path.
		perform(null);
	}


	/**
	 * Helper for calling us by UI
	 * @param monitor to use
	 * or create a monitor if null
	 */
	public void perform(final IProgressMonitor monitor) {
		if (monitor == null) {
			final IWorkbench wb = PlatformUI.getWorkbench();
			final IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
			if (win != null) {
				final Shell shell = win.getShell();
				try {
					new ProgressMonitorDialog(shell).run(true, false, this);
				} catch (final InvocationTargetException e) {
					// Failures are rethrown unchecked with their cause, so the caller of perform
					// sees them.
					throw new RuntimeException(e.getCause());
				} catch (final InterruptedException e) {
					// An interruption is only printed to standard error, and the receiver may not
					// have been called.
					e.printStackTrace();
				}
			} else {
				run(new NullProgressMonitor());
			}
		} else {
			run(monitor);
		}
	}

}
