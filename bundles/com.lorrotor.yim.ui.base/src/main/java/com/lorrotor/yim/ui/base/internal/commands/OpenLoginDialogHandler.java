/*
 * Each time the command runs, it opens a new login dialog parented on the active shell and then
 * returns null.
 */
package com.lorrotor.yim.ui.base.internal.commands;

import com.lorrotor.yim.ui.base.internal.dialog.LoginDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handles the "open login dialog" command.
 */
public class OpenLoginDialogHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) {
		final Shell shell = HandlerUtil.getActiveShell(event);
		// The return code of open() is ignored, so the handler does the same thing whether the
		// login succeeds or is cancelled.
		new LoginDialog(shell).open();
		return null;
	}
}
