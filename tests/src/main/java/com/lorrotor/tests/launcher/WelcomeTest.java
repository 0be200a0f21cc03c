/*
 * The tests show the welcome view, check that showing it logs no error, and then select each of
 * its three links. Two links must open the Preferences dialog on a given page, which pageOpenedBy
 * reads from the tree's selection before cancelling. The third must hand the home page address to
 * the Launcher.Browser in scope.
 */
package com.lorrotor.tests.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;

/**
 * The welcome view of the launcher's workbench and its entries.
 */
class WelcomeTest {

	@Test
	void theEntriesOpenTheAccountPageTheNetworkPageAndTheHomePage() throws Exception {
		List<IStatus> errors = new ArrayList<>();
		// The listener is added only around showing the view and settling, so only errors logged
		// during that time are collected.
		ILogListener log = (status, plugin) -> errors.add(status);
		Platform.addLogListener(log);
		IViewPart view = Launcher.window().getActivePage().showView("com.lorrotor.yim.ui.rcp.internal.views.welcome.WelcomeView");
		Launcher.settle();
		Platform.removeLogListener(log);
		assertEquals(List.of(), errors, "showing the view reports no error");
		// Links are searched in the view's whole shell, not just the view's own control.
		Composite control = (Composite) view.getSite().getShell();

		assertEquals("Lorrotor", pageOpenedBy(link(control, "Enter your Lorrotor account")));
		assertEquals("Network Connections", pageOpenedBy(link(control, "Configure the proxy settings")));
		try (Launcher.Browser browser = new Launcher.Browser()) {
			UI.notify(link(control, "Visit the Lorrotor home page"), SWT.Selection);
			assertEquals("http://vendor.example/", browser.opened());
		}
	}

	private static Link link(Composite parent, String text) {
		// A Link's text keeps its anchor tags, so the wanted text is wrapped in them before
		// comparing.
		return UI.all(parent, Link.class).stream().filter(link -> link.getText().equals("<a>" + text + "</a>")).findFirst().get();
	}

	/**
	 * @return the preference page that the preferences the link opens show
	 */
	private static String pageOpenedBy(Link link) {
		String[] result = new String[1];
		UI.whenShellOpens("Preferences", shell -> {
			// The first tree's selected item names the page that the link chose. Cancel then
			// closes the dialog without storing anything.
			result[0] = UI.all(shell, Tree.class).get(0).getSelection()[0].getText();
			UI.click(UI.button(shell, "Cancel"));
		});
		UI.notify(link, SWT.Selection);
		return result[0];
	}
}
