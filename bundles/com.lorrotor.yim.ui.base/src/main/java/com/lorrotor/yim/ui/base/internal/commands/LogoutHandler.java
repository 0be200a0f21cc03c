/*
 * Runs the logout command by creating a LogoutAction for the active shell and running it at once.
 * It returns no result.
 */
package com.lorrotor.yim.ui.base.internal.commands;

import com.lorrotor.yim.ui.base.internal.actions.LogoutAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handles user logout. Delegates to the {@link LogoutAction}.
 */
public class LogoutHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// A new action is created for each execution, so no state carries over between logouts.
		new LogoutAction(HandlerUtil.getActiveShell(event)).run();
		return null;
	}

}
