/*
 * Shows the MyPlace web page in an embedded SWT browser and lets the page switch the workbench's
 * active slice. createPartControl builds the browser and registers a JavaScript callback. Only
 * when the configuration enables the place feature does it start a session and add a toolbar
 * restart action. A session writes a single sign-on token through the producer, sets its cookie
 * for the MyPlace URI and then loads that URI. dispose removes the token and sets a delete cookie
 * for the monsoon URI.
 */
package com.lorrotor.yim.ui.base.internal.places.views.myplace;

import com.lorrotor.client.common.singlesignon.CookieData;
import com.lorrotor.client.common.singlesignon.SingleSignOnProducer;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.User;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.SliceUtil;
import com.lorrotor.yim.ui.base.AuthenticatingAction;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.jobs.SetSlice;

import java.net.URI;
import java.util.Collection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

/**
 * Displays the place page.
 */
public class MyPlaceView extends ViewPart {

    /**
     * Name under which RefreshWorkbenchFunction is exposed to the page's JavaScript.
     */
    public static final String LORROTOR_REFRESH_WORKBENCH_1_0 = "LORROTOR_REFRESH_WORKBENCH_1_0";
    
    public static final String ID = "com.lorrotor.yim.ui.base.internal.places.views.myplace.MyPlaceView";

    /**
     * Created in createPartControl; initSession and setFocus use it, so they must not run before
     * that.
     */
    private Browser browserViewer;

    /**
     * The javascript function is used to set active slice.
     */
    class RefreshWorkbenchFunction extends BrowserFunction {

        public RefreshWorkbenchFunction(Browser browser, String name) {
            super(browser, name);
        }

        /**
         * Expects exactly two string arguments, a place ID and a slice ID, and does nothing for
         * any other count. The first slice whose ID string equals the second argument is handed to
         * a SetSlice job, which ends the search. It returns null to the page in every case.
         */
        @Override
        public Object function(Object[] arguments) {
            if (arguments.length != 2) {
                return null;
            }
            final String placeID = (String)arguments[0];
            final String sliceID = (String)arguments[1];

            Place place = SliceUtil.getPlace(new PlaceID(placeID), monsoon);
            Collection<ISlice> slices = place.getSlices();
            for (ISlice slice : slices) {
                if (slice.getSliceID().getID().equals(sliceID)) {
                    System.out.println("Setting slice: " + sliceID);
                    new SetSlice(UITexts.mediumExplorer_loading, slice).perform();
                    return null;
                }
            }
            System.out.println("Slice: " + sliceID + " not found");
            return null;
        }
    }

    /**
     * Declared before producer so that it is already set when the producer is built from it during
     * field initialization.
     */
    final IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
    private SingleSignOnProducer producer = new SingleSignOnProducer(monsoon);
    
    @Override
    public void createPartControl(Composite parent) {
        browserViewer = new Browser(parent, SWT.NONE);
        browserViewer.setBackgroundMode(SWT.INHERIT_FORCE);
        browserViewer.setJavascriptEnabled(true);
        
        // Creating the function registers it with the browser under that name; no reference to it
        // is kept.
        new RefreshWorkbenchFunction(browserViewer, LORROTOR_REFRESH_WORKBENCH_1_0);

        boolean enablePlaceFeature = enablePlaceFeature();
        
        if (enablePlaceFeature) {
            initSession();
            addActions();
        } else {
            browserViewer.setText("<body>Place feature isn't enabled. Please contact your administrator.</body>");
        }
    }

    /**
     * Reads the flag from the configuration. When offline, the OfflineException is swallowed and
     * the result stays false, so the view shows the not-enabled text.
     */
    private boolean enablePlaceFeature() {
        boolean result = false;
        try {
            result = monsoon.getConfiguration().getEnablePlaceFeature();
        } catch (OfflineException e) {
        }
        return result;
    }

    private void initSession() {
        URI myPlaceURI;
        try {
            // If the configuration can't be read while offline, a message replaces the page and no
            // token or cookie is written.
            myPlaceURI = monsoon.getConfiguration().getMyPlaceURI();
        } catch (OfflineException e) {
            browserViewer
                    .setText("<body>Can't connect to the internet. Please check your internet connection and try again.</body>");
            return;
        }

        // The token is written and the cookie set before setUrl, so the cookie is already in place
        // for the page request.
        producer.writeTokenToDatabase();
        Browser.setCookie(producer.getCookieContent(), myPlaceURI.toString());
        browserViewer.setUrl(myPlaceURI.toString());
    }

    private void addActions() {
        IActionBars actionBars = this.getViewSite().getActionBars();

        // The Restart action reruns initSession, which writes a new token and reloads the MyPlace
        // URI; login handling is left to AuthenticatingAction.
        Action action = new AuthenticatingAction(YimPlugin.getLoginManager(), this.getViewSite().getShell()) {

            @Override
            public String getText() {
                return "Restart MyPlace";
            }

            @Override
            protected void runWithLoggedInUser(User user) {
                MyPlaceView.this.initSession();
            }

            @Override
            public String getToolTipText() {
                return "Restart the MyPlace Application";
            }

            @Override
            public ImageDescriptor getImageDescriptor() {
                return UIImages.getImageDescriptor("REFRESH");
            }

        };

        actionBars.getToolBarManager().add(action);
    }

    @Override
    public void setFocus() {
        this.browserViewer.setFocus();
    }
    
    @Override
    public void dispose() {
        producer.removeTokenFromDatabase();
        // Undoes initSession: the token is removed and a delete cookie built by CookieData is set
        // for the monsoon URI before the part is disposed.
        Browser.setCookie(CookieData.buildDeleteCookieData(), monsoon.getMonsoonURI().toString());
        super.dispose();
    }

}
