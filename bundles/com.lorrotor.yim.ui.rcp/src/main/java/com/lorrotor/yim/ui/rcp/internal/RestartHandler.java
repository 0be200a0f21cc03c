/*
 * Command handler that restarts the current profile through the launcher. It takes the active
 * shell from the execution event and the IMonsoon from the core plug-in's operation manager.
 */
package com.lorrotor.yim.ui.rcp.internal;

import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.Restart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class RestartHandler extends AbstractHandler implements IHandler {

  /* (non-Javadoc)
   * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
   */
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IOperationManager oma = YimPlugin.getOperationManager();
    Shell shell = HandlerUtil.getActiveShell(event);
    // Fetched on every execution, so the restart uses whatever IMonsoon the operation manager
    // holds at that moment.
    IMonsoon monsoon = oma.getMonsoon();
    Restart.restartCurrentProfileWithLauncher(shell, monsoon);
    // A handler's return value is the command result; this command produces none.
    return null;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.core.commands.IHandler#isEnabled()
   */
  public boolean isEnabled() {
    // Both isEnabled and isHandled are fixed at true, so the command is always available.
    return true;
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.commands.IHandler#isHandled()
   */
  public boolean isHandled() {
    return true;
  }

}
