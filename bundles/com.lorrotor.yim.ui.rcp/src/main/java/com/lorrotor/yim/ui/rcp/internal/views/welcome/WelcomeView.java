/*
 * Shows the welcome start page as the default page of a page book view, without per-part pages.
 */
package com.lorrotor.yim.ui.rcp.internal.views.welcome;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 * This view shows the YIM welcome page.
 * 
 */
public class WelcomeView extends PageBookView {

	protected IPage createDefaultPage(PageBook book) {
		WelcomeStartPage page = new WelcomeStartPage();
		page.createControl(book);
		return page;
	}

	/**
	 * Returning null here and marking no part important keeps the view on its default page
	 * whatever part is active.
	 */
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
}
