/*
 * Tests the toolbar view: its search field, whose results appear in the info panel, and its places
 * popup, which adds and selects a place and so changes the slice. They also check that a double
 * click on the logo's top-left corner opens a hidden shell that reacts to keys, that an unknown
 * place is refused, and that the default place cannot be removed. The view is hidden after each
 * test, so each test shows it fresh. The helpers places, doubleClick and key synthesise the user's
 * actions as SWT events.
 */
package com.lorrotor.tests.ui;

import static com.lorrotor.tests.ui.BaseViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.yim.core.YimPlugin;

/**
 * The toolbar view (CustomToolbar): its search field, the places popup and what the logo hides.
 */
class ToolbarTest {

	/**
	 * The view ID is the VIEWS prefix from BaseViews followed by the toolbar's name.
	 */
	static final String TOOLBAR = VIEWS + "standalone.CustomToolbar";

	@AfterEach
	void close() {
		// Hiding the view after each test makes the next test's show open a new instance.
		page().hideView(page().findView(TOOLBAR));
	}

	@Test
	void searchesPicksAPlaceAndOpensTheHiddenShell() throws Exception {
		slice("4.30.0.20231201");
		Composite toolbar = composite(show(TOOLBAR));

		Text search = UI.all(toolbar, Text.class).get(0);
		search.setText("git");
		// DefaultSelection is the event SWT sends when Enter is pressed in a text field, and it
		// runs the search.
		UI.notify(search, SWT.DefaultSelection);
		IViewPart info = page().findView(InfoPanelTest.INFO);
		InfoPanelTest.shows(UI.all(composite(info), Browser.class).get(0), "Git Team Provider (com.lorrotor.demo.git.feature.group 6.8.0)");

		Shell popup = places(toolbar);
		UI.notify(UI.all(popup, Link.class).get(0), SWT.Selection);
		UI.all(popup, Text.class).get(0).setText("eclipse");
		UI.click(UI.button(popup, "Add"));
		settle();
		Table list = UI.all(popup, Table.class).get(0);
		// The newly added place is listed first, as "Eclipse".
		assertEquals("Eclipse", list.getItem(0).getText());
		list.setSelection(0);
		UI.notify(list, SWT.Selection);
		UI.click(UI.button(popup, "Select"));
		settle();
		// Selecting the place closes the popup and moves the slice from 4.30.0.20231201 to
		// 4.31.0.20240301.
		assertTrue(popup.isDisposed());
		assertEquals("4.31.0.20240301", YimPlugin.getOperationManager().getSlice().getSliceID().getID());
		Tree catalogue = viewer(page().findView(CatalogueTest.COMPONENTS)).getTree();
		// The children under "Development" must match this exact order.
		UI.waitUntil("the catalogue of the slice", () -> children(catalogue, "Development").equals(List.of("Workspace Provisioning", "Git Team Provider", "Java Development Tools")));

		Label logo = UI.all(toolbar, Label.class).get(0);
		// Counting the shells first means a newly opened shell is expected at index shells, just
		// past the earlier ones.
		int shells = logo.getDisplay().getShells().length;
		// A double click at x=30 must not open anything. Only the one at (5, 5), in the top-left
		// corner, opens the hidden shell.
		doubleClick(logo, 30, 5);
		assertEquals(shells, logo.getDisplay().getShells().length, "only the top-left corner");
		doubleClick(logo, 5, 5);
		Shell hidden = logo.getDisplay().getShells()[shells];
		Label score = UI.all(hidden, Label.class).get(0);
		UI.activate(hidden);
		// A space before 'S' leaves the score at "0 / 0". After 'S', a space changes it.
		key(hidden, ' ');
		assertEquals("0 / 0", score.getText(), "nothing falls before the start");
		key(hidden, 'S');
		key(hidden, ' ');
		assertNotEquals("0 / 0", score.getText(), "the dropped stone scores");
		hidden.close();
	}

	@Test
	void refusesAnUnknownPlaceAndKeepsTheDefaultOne() throws Exception {
		Shell popup = places(composite(show(TOOLBAR)));
		UI.notify(UI.all(popup, Link.class).get(0), SWT.Selection);
		// The one-element array lets the later-running handler store the warning text.
		String[] warning = { null };
		UI.whenShellOpens("Place not found!", shell -> {
			warning[0] = UI.all(shell, Label.class).stream().map(Label::getText).filter(text -> text.contains("nowhere")).findFirst().get();
			UI.click(UI.button(shell, "OK"));
		});
		UI.all(popup, Text.class).get(0).setText("nowhere");
		UI.click(UI.button(popup, "Add"));
		assertTrue(warning[0].startsWith("No place with ID 'nowhere'"), warning[0]);
		Table manage = UI.all(popup, Table.class).get(0);
		// Only the default place remains, because "nowhere" was refused.
		assertEquals(1, manage.getItemCount());
		manage.setSelection(0);
		UI.notify(manage, SWT.Selection);
		// Remove stays disabled while the default place is selected.
		assertFalse(UI.button(popup, "Remove").isEnabled(), "the default place stays");
		popup.close();
	}

	@Test
	void searchesNothingShorterThanTwoCharacters() throws Exception {
		Text search = UI.all(composite(show(TOOLBAR)), Text.class).get(0);
		Browser browser = UI.all(composite(show(InfoPanelTest.INFO)), Browser.class).get(0);
		// Showing the Welcome page first means unchanged content proves the one-letter search did
		// nothing.
		press(page().findView(InfoPanelTest.INFO), "Go to Welcome page");
		InfoPanelTest.shows(browser, "Welcome");
		search.setText("g");
		UI.notify(search, SWT.DefaultSelection);
		settle();
		// The field is either cleared or shows the hint text.
		assertTrue(List.of("", "Enter at least 2 characters").contains(search.getText()), search.getText());
		assertTrue(browser.getText().contains("Welcome"));
	}

	/**
	 * Opens the places popup from the toolbar's places button, once it shows the place's name.
	 */
	static Shell places(Composite toolbar) {
		// The places button is the first toggle-style button. The test waits for its label before
		// clicking it.
		Button places = UI.all(toolbar, Button.class).stream().filter(each -> (each.getStyle() & SWT.TOGGLE) != 0).findFirst().get();
		UI.waitUntil("the place's name", () -> "Eclipse".equals(places.getText()));
		UI.click(places);
		// After the click, the popup is the first child shell of the toolbar's shell.
		return places.getShell().getShells()[0];
	}

	static void doubleClick(Label label, int x, int y) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		// Button 1 is the primary mouse button, and x and y are relative to the label.
		event.button = 1;
		label.notifyListeners(SWT.MouseDoubleClick, event);
	}

	static void key(Shell shell, char character) {
		Event event = new Event();
		// Only the character is set, so listeners that read keyCode see 0.
		event.character = character;
		shell.notifyListeners(SWT.KeyDown, event);
	}
}
