/*
 * Opens a link in the workbench's external browser after normalizing it to a URL, and reports
 * failures in an error dialog.
 */
package com.lorrotor.yim.ui.base.internal.util;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.browser.WorkbenchBrowserSupport;

public class BrowserUtil {

	/**
	 * A mailto link is opened and the external browser is closed right after. A malformed URL and
	 * a PartInitException lead to the same error dialog. uri must not be null.
	 */
	public static void openLink(String uri, final Shell shell) {
		IWorkbenchBrowserSupport support = WorkbenchBrowserSupport.getInstance();

		try {
			URL goToUrl = new URL(formatHref(uri));
			IWebBrowser externalBrowser = support.getExternalBrowser();
			externalBrowser.openURL(goToUrl);
			
			if(goToUrl.toString().startsWith("mailto:")) {
				externalBrowser.close();
			}
			
		} catch (PartInitException e) {
			openWebBrowserError(shell);
		} catch (MalformedURLException e) {
			openWebBrowserError(shell);
		}
	}

	private static String formatHref(String uri) {
		String formatedHREF = uri;
		if (formatedHREF.startsWith("file:")) {
			formatedHREF = formatedHREF.substring("file:".length());
			while (formatedHREF.startsWith("/")) {
				formatedHREF = formatedHREF.substring(1);
			}
			formatedHREF = "file:///" + formatedHREF;
		}

		formatedHREF = replace(formatedHREF, ' ', "%20"); //$NON-NLS-1$
		return formatedHREF;
	}
	
	/**
	 * The dialog runs later on the UI thread, and Display.getCurrent() means this must be called
	 * from the UI thread. A null shell falls back to the shell that is active when the dialog
	 * opens.
	 */
	private static void openWebBrowserError(final Shell shell2) {
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				Shell shell = shell2 == null ? Display.getCurrent().getActiveShell() : shell2;
				MessageDialog.openError(shell, "Problem opening browser", "Could not open a web browser");
			}
		});
	}

	private static String replace(String str, char search, String replaceStr) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char ch= str.charAt(i);
			if (ch == search) {
				result.append(replaceStr);
			} else {
				result.append(ch);
			}
		}
		return result.toString();
	}
}
