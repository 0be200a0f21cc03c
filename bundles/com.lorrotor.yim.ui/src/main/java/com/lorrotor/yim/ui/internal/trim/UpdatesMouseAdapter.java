/*
 * Starts the update when the updates-available trim label is clicked.
 */
package com.lorrotor.yim.ui.internal.trim;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class UpdatesMouseAdapter extends MouseAdapter {
	final LorrotorTrimManager trimManager;

	UpdatesMouseAdapter(LorrotorTrimManager manager) {
		this.trimManager = manager;
	}

	public void mouseUp(MouseEvent event) {
		// Only button 1 starts it, so a right-click that opens the Disable menu does not.
		if (event.button == 1)
			this.trimManager.beginUpdate();
	}
}
