/*
 * Keeps a toggle action and the boolean UI preference "MEDIUM_HIDE_INSTALLED" in step: run writes
 * the action's checked state to the plugin's preference store, and each selection change reads it
 * back, so the check mark follows the stored value.
 */
package com.lorrotor.yim.ui.rcp.internal.actions;

import com.lorrotor.yim.ui.base.UIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * An implementation of IViewActionDelegate for an Action which toggles the
 * "hide installed" UI preference.
 */
public class HideInstalledAction implements IViewActionDelegate {
	private static final String key = "MEDIUM_HIDE_INSTALLED"; //$NON-NLS-1$

	/**
	 * {@inheritDoc}
	 */
	public void init(final IViewPart view) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void run(final IAction action) {
		getUIPrefs().setValue(key, action.isChecked());
	}

	/**
	 * {@inheritDoc}
	 */
	public void selectionChanged(final IAction action,
			final ISelection selection) {
		// An unset key reads as false from IPreferenceStore when no default is defined, so the
		// action then shows unchecked.
		action.setChecked(getUIPrefs().getBoolean(key));
	}

	private IPreferenceStore getUIPrefs() {
		return UIPlugin.getDefault().getPreferenceStore();
	}

}
