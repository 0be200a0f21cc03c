/*
 * Shows the feedback web page inside an embedded SWT browser view. The page address comes from
 * getFeedbackURI, which is looked up again on each use: when the view is created, when the Home
 * toolbar action runs, and for that action's tooltip. When a page whose address starts with the
 * built-in default finishes loading, a script hides the parent of its page-header element. A
 * request to open a new window is caught by a browser in a hidden shell. That browser cancels its
 * first navigation, hands the address to openExternal, and then disposes its shell.
 */
package com.lorrotor.yim.ui.base.internal.views.feedback;

import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.part.ViewPart;
import org.jcouchdb.exception.CouchDBException;

public class FeedbackView extends ViewPart {

    public static final String ID
    = "com.lorrotor.yim.ui.base.internal.views.feedback.FeedbackView";

    private Browser browser;

    public void createPartControl(final Composite parent) {

        IActionBars bars = getViewSite().getActionBars();

        // The text, tooltip and image are computed each time they are queried, so the tooltip
        // shows whatever address the configuration gives at that moment.
        Action action = new Action() {

            @Override
            public String getText() {
                return "Home";
            }

            @Override
            public void run() {
                final String feedbackURI = getFeedbackURI().toString();
                // The browser field is set further down in createPartControl, and the toolbar can
                // only run this after that method has returned.
                browser.setUrl(feedbackURI);
            }

            @Override
            public String getToolTipText() {
                return "Return to " + getFeedbackURI();
            }

            @Override
            public ImageDescriptor getImageDescriptor() {
                return UIImages.getImageDescriptor("BROWSER_HOME");
            }

        };

        bars.getToolBarManager().add(action);

        FillLayout fillLayout = new FillLayout();
        parent.setLayout(fillLayout);

        browser = new Browser(parent, SWT.NONE);
        browser.setBackgroundMode(SWT.INHERIT_FORCE);
        browser.setJavascriptEnabled(true);
        // This is the first page load; the Home action repeats this same lookup later.
        browser.setUrl(getFeedbackURI().toString());

        browser.addProgressListener(new ProgressListener() {

            @Override
            public void completed(final ProgressEvent event) {
                if (event.getSource() instanceof Browser) {
                    Browser b = (Browser) event.getSource();
                    // The header is hidden only on pages from the built-in default address. A
                    // configured address with another prefix keeps its header.
                    if (b.getUrl().startsWith("http://feedback.vendor.example")) {
                        String script = "document.getElementById('page-header').parentNode.style.display = 'none';";
                        b.execute(script);
                    }
                }

            }

            @Override
            public void changed(final ProgressEvent arg0) {
            }
        });

        browser.addOpenWindowListener(new OpenWindowListener() {

            @Override
            public void open(final WindowEvent event) {
                // The event does not carry the requested address: a hidden browser takes the new
                // window, and the address it is about to load goes to the external browser.
                final Shell hidden = new Shell(browser.getShell());
                // This browser is never shown. It exists only so SWT has a target for the new
                // window and reports the address it is asked to load.
                Browser thisBrowser = new Browser(hidden, SWT.NONE);
                thisBrowser.addLocationListener(new LocationAdapter() {

                    @Override
                    public void changing(final LocationEvent location) {
                        String externalURL = location.location;
                        // Cancelling the navigation keeps the page out of the hidden browser. Only
                        // the external browser opens it.
                        location.doit = false;
                        openExternal(externalURL, getSite().getWorkbenchWindow()
                                .getWorkbench());
                        // Disposal is deferred because this runs inside a listener of a browser
                        // owned by the hidden shell.
                        hidden.getDisplay().asyncExec(new Runnable() {

                            @Override
                            public void run() {
                                hidden.dispose();
                            }
                        });
                    }
                });
                // Handing SWT a browser here is what routes the new window's first navigation into
                // the listener above.
                event.browser = thisBrowser;
            }
        });

    }

    @Override
    public void setFocus() {

    }

    private URI getFeedbackURI()
    {
        // The default is kept when reading the configuration throws CouchDBException or
        // OfflineException, for example while offline.
        URI feedbackURI = URI.create("http://feedback.vendor.example");

        try {
            IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
            feedbackURI = monsoon.getConfiguration().getFeedbackURI();
        } catch (CouchDBException e) {
        } catch (OfflineException e) {
        }

        return feedbackURI;
    }

    /**
     * Opens the address in the workbench's external browser. Failures are logged, not thrown: text
     * that is not a valid URL, such as one without a scheme, ends in the MalformedURLException
     * branch and is logged along with the text.
     */
    public static void openExternal(final String url,
                                    final IWorkbench workbech) {
        IWorkbenchBrowserSupport support = workbech.getBrowserSupport();
        try {
            IWebBrowser browser = support.getExternalBrowser();
            browser.openURL(new URL(url));
        } catch (PartInitException e) {
            UIPlugin.log("Could not open external browser", e);
        } catch (MalformedURLException e) {
            UIPlugin.log("Could not open URL '" + url + "'", e);
        }
    }

}
