package com.lorrotor.yim.ui.base.internal.actions;

import org.eclipse.jface.action.Action;

/**
 * Base of the actions of the UI; subclasses say in run() what they do.
 */
public abstract class UIAction extends Action {

	@Override
	public abstract void run();
}
