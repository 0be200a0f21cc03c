/*
 * Command handler that opens the account extension request page. It takes the URI from the monsoon
 * configuration and opens it through BrowserUtil on the active shell. When an OfflineException is
 * raised along that path, an error dialog on the same shell reports it instead. Returns null
 * because the handler has no result.
 */
package com.lorrotor.yim.ui.base.internal.commands;

import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.internal.util.BrowserUtil;
import com.lorrotor.yim.ui.base.internal.util.ErrorUtil;

import java.net.URI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the account extension request page in a browser.
 */
public class OpenAccountExtensionRequestInBrowser extends AbstractHandler {

	/**
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
	    IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
	    Shell shell = HandlerUtil.getActiveShell(event);

	    // The configuration lookup and the link opening both sit inside the try, so an
	    // OfflineException from either one reaches the error dialog.
	    try {
	      URI uri = monsoon.getConfiguration().getAccountExtensionRequestURI();
          String urlStr = uri.toString();
          BrowserUtil.openLink(urlStr, shell);
	    } catch (OfflineException caught) {
	      ErrorUtil.showErrorDialog("Unable to open account extension request",
	          "The application is unable to open the account extension web site.\n"
	              + "We apologize for the inconvenience.",
	          caught, shell);
	    }

	    return null;
	}
}
