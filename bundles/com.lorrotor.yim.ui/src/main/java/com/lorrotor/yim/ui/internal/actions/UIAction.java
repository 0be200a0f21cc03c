package com.lorrotor.yim.ui.internal.actions;

import com.lorrotor.yim.ui.UIImages;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Base of the actions of the UI: an image and a text from the registries, and the shell of the
 * active workbench window for the dialogs they open.
 */
public abstract class UIAction extends Action {

	/**
	 * Sets the image registered under the key and the text.
	 */
	protected void configure(final String imageKey, final String text) {
		setImageDescriptor(UIImages.getImageDescriptor(imageKey));
		setText(text);
	}

	/**
	 * @return the shell of the active workbench window, or <code>null</code> without one
	 */
	protected Shell getShell() {
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
	}
}
