package com.lorrotor.yim.ui.internal.util;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Platform independent helper, to open external web sites 
 * in an external browser.
 */
public class BrowserUtil  {
        
    /**
     * Static state shared by every call and every launcher thread: the browser command chosen so
     * far, and whether a process started by it is still running.
     */
    static String webBrowser= null;
	static boolean webBrowserOpened= false;

	/**
	 * Opens the URL in an external web browser. 
	 */
	public static void openLink(String href, final Shell shell) {
		
	    String hrefBuffer = href;

		if (hrefBuffer.startsWith("file:")) { //$NON-NLS-1$
			// ensure that the local file URL starts with "file:///"
			hrefBuffer= hrefBuffer.substring(5);
			while (hrefBuffer.startsWith("/")) //$NON-NLS-1$
				hrefBuffer= hrefBuffer.substring(1);
			hrefBuffer= new StringBuffer("file:///").append(hrefBuffer).toString(); //$NON-NLS-1$
		}
		
		final String localHref = hrefBuffer;
		String platform = SWT.getPlatform();
	
	    // We're running natively, so defer to SWT's launching 
	    // machinery where possible.
		if ("win32".equals(platform)) 
			// use startup program registry 
			Program.launch(localHref);
		else if ("carbon".equals(platform)) {
			try {
				// use /usr/bin/open to open the default browser
				Runtime.getRuntime().exec(new String[] { "/usr/bin/open", localHref }); //$NON-NLS-1$
			} catch (IOException e) {
				openWebBrowserError(shell);
			}
		} else {
			// launch the browser in a separate thread
			Thread launcher = new Thread("Web browser launcher") { //$NON-NLS-1$
				public void run() {
					try {
						// While an earlier launched browser process is still running, further
						// links go to it through the remote command instead of starting a new
						// process.
						boolean opened;
						String browser;
						Process p= null;
						synchronized (BrowserUtil.class) {
							opened= webBrowserOpened;
							browser= webBrowser;
							if (!opened) {
								p= openBrowser(localHref);
								webBrowserOpened= true;
							}
						}
						if (opened) {
							// browser already open - use the "openURL" command
							// (available in Netscape and Mozilla remote control)
							String[] command= { browser, "-remote", "openURL(" + localHref + ")" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							Runtime.getRuntime().exec(command);
						} else {
							try {
								if (p != null)
									p.waitFor();
							} catch (InterruptedException e) {
								openWebBrowserError(shell);
							} finally {
								// Cleared once the launched process exits or the wait is
								// interrupted, so the next link starts a new browser.
								synchronized (BrowserUtil.class) {
									webBrowserOpened= false;
								}
							}
						}
					} catch (IOException e) {
						openWebBrowserError(shell);
					}
				}
			};
			launcher.start();
		}
	}
	
	static void openWebBrowserError(final Shell shell) {
        // may be called from the launcher thread, which has no current display
        Display display = Display.getDefault();
        // Can be reached from the launcher thread, so the error dialog is posted to the UI thread.
        display.asyncExec(new Runnable() {
            public void run() {
                MessageDialog.openError(shell, "Problem opening browser", "Could not open a web browser");  
            }
        });
	}
	
	static Process openBrowser(String href) throws IOException {
		Process proc= null;
		Runtime rt= Runtime.getRuntime();
		// netscape is tried first. If starting it throws, mozilla is chosen and remembered for all
		// later calls. A failure to start mozilla propagates as IOException.
		if (webBrowser == null) {
			try {
				// try the netscape script first
				webBrowser= "netscape"; //$NON-NLS-1$
				proc= rt.exec(new String[] { webBrowser, href }); //$NON-NLS-1$
			} catch (IOException e) {
				// try the mozilla script
				webBrowser= "mozilla"; //$NON-NLS-1$
			}
		}
		if (proc == null)
			proc= rt.exec(new String[] { webBrowser, href }); //$NON-NLS-1$
		return proc;
	}
}
