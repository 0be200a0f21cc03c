package com.lorrotor.yim.ui.rcp.internal.views.welcome;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Base class for all entries in the welcome view.
 */
public abstract class WelcomeEntry implements IWelcomeEntry {

	/**
	 * Returns either the current active workbench shell, or <code>null</code>
	 * if there is none.
	 * 
	 * @return Current active shell or <code>null</code>.
	 */
	protected Shell getShell() {
		// PlatformUI.getWorkbench throws if no workbench is running, so entries only work inside a
		// running workbench.
		IWorkbench workbench = PlatformUI.getWorkbench();

		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

		return window != null? window.getShell() : null;
	}

	/**
	 * Opens a preference dialog with the given ID as the preference page to be
	 * shown.
	 * 
	 * @param prefPageId
	 *            The ID of the preference page to display. Must not be
	 *            <code>null</code>.
	 */
	protected void openPrefsDialog(String prefPageId) {
		// A null id fails here with a clear message instead of deeper inside the preference dialog
		// code.
		if (prefPageId == null) {
			throw new IllegalArgumentException("prefPageId is null");
		}

		// When no window is active, the null shell from getShell is passed through.
		PreferencesUtil.createPreferenceDialogOn(getShell(), prefPageId, null, null).open();
	}
}
