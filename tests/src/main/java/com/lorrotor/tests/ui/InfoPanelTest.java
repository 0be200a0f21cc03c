/*
 * Checks that the info panel follows selections made in the catalogue and profiles views, keeps a
 * back and forward history, and turns install links in its browser into plan entries. Each test
 * pins the slice to 4.30.0.20231201 and takes the first Browser in the panel's composite. The
 * helpers navigate, shows and labels wrap pressing tools, waiting for page text and reading
 * visible labels. The text checks depend on the pages served for that slice.
 */
package com.lorrotor.tests.ui;

import static com.lorrotor.tests.ui.BaseViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.Test;

import com.lorrotor.yim.core.YimPlugin;

/**
 * The info panel (InfoPanel) following the selection, its history and the install links of its pages.
 */
class InfoPanelTest {

	/**
	 * View id of the info panel, built on the VIEWS prefix and also used by ProvisioningTest.
	 */
	static final String INFO = VIEWS + "search.InfoPanel";

	@Test
	void showsTheServersPageOfTheSelectedComponentAndTheSelectedProfile() throws Exception {
		slice("4.30.0.20231201");
		IViewPart info = show(INFO);
		Browser browser = UI.all(composite(info), Browser.class).get(0);
		// The welcome page is loaded first so the following check starts from a known page.
		press(info, "Go to Welcome page");
		shows(browser, "Welcome to the Lorrotor Launcher");

		Tree catalogue = viewer(show(CatalogueTest.COMPONENTS)).getTree();
		click(item(catalogue, "Development", "Java Development Tools"), false);
		shows(browser, "Write, run and debug Java programs.");
		// The URL joins the kind, slice and component id with colons, here
		// component:4.30.0.20231201:com.lorrotor.demo.jdt.feature.group. The URL itself is the
		// failure message.
		assertTrue(browser.getUrl().contains("component:4.30.0.20231201:com.lorrotor.demo.jdt.feature.group"), browser.getUrl());
		assertTrue(browser.isVisible());

		Tree profiles = viewer(show(ProfilesTest.PROFILES)).getTree();
		click(item(profiles, "Public Profiles", "Starters", "Git Starter"), false);
		// A profile is not shown in the browser. The browser is hidden and labels take its place.
		UI.waitUntil("the profile", () -> !browser.isVisible());
		// labels appends each visible label with a trailing '|', so name, caption and value read
		// as Git Starter|Eclipse Version:|4.x|.
		assertTrue(labels(info).contains("Git Starter|Eclipse Version:|4.x|"), labels(info));
	}

	@Test
	void goesBackAndForthAndShowsTheSelectionAgainAfterTheWelcomePage() throws Exception {
		slice("4.30.0.20231201");
		IViewPart info = show(INFO);
		Browser browser = UI.all(composite(info), Browser.class).get(0);
		IViewPart catalogue = show(CatalogueTest.COMPONENTS);
		Tree tree = viewer(catalogue).getTree();
		click(item(tree, "Development", "Java Development Tools"), false);
		shows(browser, "Write, run");
		click(item(tree, "Development", "Git Team Provider"), false);
		shows(browser, "Git integration");
		// Back returns to the first component's page and Forward to the second, using the history
		// built by the two clicks.
		navigate(info, "Back", browser, "Write, run");
		navigate(info, "Forward", browser, "Git integration");
		page().activate(info);
		navigate(info, "Go to Welcome page", browser, "Welcome to the Lorrotor Launcher");
		// Activating the catalogue again replaces the welcome page with the catalogue's current
		// selection.
		page().activate(catalogue);
		shows(browser, "Git integration");
	}

	@Test
	void addsTheComponentOfAnInstallLinkToThePlan() throws Exception {
		slice("4.30.0.20231201");
		// The schedule is cleared so the plan afterwards holds only what the link adds.
		YimPlugin.getOperationManager().clearSchedule();
		IViewPart info = show(INFO);
		Browser browser = UI.all(composite(info), Browser.class).get(0);
		String shown = browser.getUrl();
		// Setting location.href follows a link to the server's /mpc/install path, with mpc_install
		// naming the feature group, as a click on an install link in a page would.
		browser.execute("location.href = '" + YimPlugin.getOperationManager().getMonsoon().getMonsoonURI().resolve("/mpc/install?x=1&mpc_install=com.lorrotor.demo.sonar.feature.group") + "'");
		settle();
		// The only planned id is the feature named in the link.
		assertEquals(Set.of("com.lorrotor.demo.sonar.feature.group"), plan());
		// The browser's URL is unchanged: the link adds to the plan instead of loading a page.
		assertEquals(shown, browser.getUrl(), "the link is not followed");
		// Cleared again so the added component does not stay in the plan for later tests.
		YimPlugin.getOperationManager().clearSchedule();
	}

	/**
	 * Presses the tool of the view and waits for the page it shows.
	 */
	static void navigate(IViewPart view, String tooltip, Browser browser, String text) {
		press(view, tooltip);
		shows(browser, text);
	}

	static void shows(Browser browser, String text) {
		// The wait is on a fragment rather than a whole page, so callers may pass only part of it,
		// such as "Write, run".
		UI.waitUntil(text, () -> browser.getText().contains(text));
		settle();
	}

	static String labels(IViewPart view) {
		StringBuilder result = new StringBuilder();
		for (Label each : UI.all(composite(view), Label.class)) {
			// Hidden labels are skipped so controls of the panel's other pages do not enter the
			// result.
			if (each.isVisible()) result.append(each.getText()).append('|');
		}
		return result.toString();
	}
}
