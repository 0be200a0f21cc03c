/*
 * Shows a welcome start page built in createDefaultPage. No part is ever important, no part page
 * is created and no bootstrap part is given, so the view stays on that default page.
 */
package com.lorrotor.yim.ui.internal.views;

import com.lorrotor.yim.ui.internal.views.welcome.WelcomeStartPage;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 * A PageBookView to show welcome messages for new users.
 */
public class WelcomeView extends PageBookView {

    public WelcomeView() {
        super();
    }

    protected PageRec doCreatePage(IWorkbenchPart part) {
        return null;
    }

    protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
    }

    protected IWorkbenchPart getBootstrapPart() {
        return null;
    }

    protected boolean isImportant(IWorkbenchPart part) {
        return false;
    }
    
    /**
     * The page's control is created on the book before the page is returned.
     */
    protected IPage createDefaultPage(PageBook book) {
        WelcomeStartPage page = new WelcomeStartPage();
        page.createControl(book);
        return page;
    }
}
