/*
 * Handles the trim control's Disable menu item.
 */
package com.lorrotor.yim.ui.internal.trim;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DisableSelectionAdapter extends SelectionAdapter {
	final LorrotorTrimManager trimManager;
	
	DisableSelectionAdapter(LorrotorTrimManager manager) {
		this.trimManager = manager;
	}
	
	public void widgetSelected(SelectionEvent event) {
		// The manager's preference listener sees this key change and hides the trim on all
		// windows.
		this.trimManager.getPrefs().setValue("SHOW_TRIM_CONTROL", false);
	}
}
