/*
 * Runs the workbench on a new display until it closes and disposes the display afterwards; stop
 * closes a running workbench from the display's thread.
 */
package com.lorrotor.yim.ui;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The standalone install manager: runs the workbench with the YIM advisor.
 */
public class YIMApplication implements IApplication {

	public Object start(final IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		try {
			final int code = PlatformUI.createAndRunWorkbench(display, new YIMWorkbenchAdvisor());
			// A restart request from the workbench becomes EXIT_RESTART; any other return code
			// becomes EXIT_OK.
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			// Closing must run on the display's thread, and syncExec waits until it has run.
			display.syncExec(new Runnable() {
				public void run() {
					PlatformUI.getWorkbench().close();
				}
			});
		}
	}
}
