/*
 * The tests drive the Lorrotor preference page through openLorrotorPage. It selects the Lorrotor
 * item in the tree of the shell its lambda receives, waits for the page's Check connection button,
 * and then passes that shell to the test's action. Each action saves what it reads into
 * one-element arrays, because a lambda can only capture effectively final locals. The assertions
 * run after the lambda has returned and the dialog is closed. textAfter finds a text field by the
 * label before it, and link waits for a visible link with a given text.
 */
package com.lorrotor.tests.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.registry.PerspectiveDescriptor;
import org.eclipse.ui.internal.registry.PerspectiveRegistry;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.tests.Servers;
import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIPlugin;

/**
 * The Lorrotor preference page of the launcher's workbench, opened with Window > Preferences.
 */
class PreferencesTest {

	@Test
	void showsTheServerChecksTheConnectionAndStoresTheNotificationsChoice() {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		// The value is read first so the test holds whichever way the preference starts: if it
		// starts false, one click on the checkbox plus Apply and Close must leave it true.
		boolean notify = store.getBoolean("AUTO_OPEN_NOTIFY");
		// Slot 0 holds the Server URL text and slot 1 holds the connection status label.
		String[] seen = new String[2];
		openLorrotorPage(shell -> {
			seen[0] = textAfter(shell, "Server URL").getText();
			UI.click(UI.button(shell, "Check connection"));
			// The label is matched only by its prefix, so the exact status is compared after the
			// dialog closes. If no label matches, orElse(null) stores null and the assertEquals
			// fails there.
			seen[1] = UI.all(shell, Label.class).stream().map(Label::getText).filter(text -> text.startsWith("Lorrotor Monsoon Server")).findFirst().orElse(null);
			UI.click(UI.button(shell, "Display Lorrotor Notifications"));
			UI.click(UI.button(shell, "Apply and Close"));
		});

		assertEquals(Servers.monsoon().toString(), seen[0]);
		assertEquals("Lorrotor Monsoon Server: OK, Content: OK", seen[1]);
		// Apply and Close stores the flipped checkbox, so the stored value must be the negation of
		// the one read before.
		assertEquals(!notify, store.getBoolean("AUTO_OPEN_NOTIFY"));
	}

	@Test
	void theAuthenticationBlockLogsInAndOut() {
		ILoginManager logins = YimPlugin.getLoginManager();
		// Logging out first makes the Login button do the work, whatever an earlier test left
		// behind.
		if (logins.isLoggedIn()) logins.logout();
		boolean[] loggedIn = new boolean[1];
		openLorrotorPage(shell -> {
			textAfter(shell, "User ID:").setText("bob");
			textAfter(shell, "Password:").setText("bob-pw");
			UI.click(UI.button(shell, "Login"));
			// link() returns only once the visible logout link shows, so the isLoggedIn read just
			// after it sees the state after the login.
			Link logout = link(shell, "Already logged in (<a>logout</a>)");
			loggedIn[0] = logins.isLoggedIn();
			UI.notify(logout, SWT.Selection);
			// The wait makes sure the logout has taken effect in the page before Cancel closes the
			// dialog.
			UI.waitUntil("the login controls", () -> !logout.isVisible());
			UI.click(UI.button(shell, "Cancel"));
		});

		assertTrue(loggedIn[0]);
		assertFalse(logins.isLoggedIn());
	}

	@Test
	void removesTheDefunctPerspectivesFromTheRegistryAndTheWindow() {
		IWorkbenchPage page = Launcher.window().getActivePage();
		IPerspectiveDescriptor launcher = page.getPerspective();
		PerspectiveRegistry registry = (PerspectiveRegistry) PlatformUI.getWorkbench().getPerspectiveRegistry();
		// The new descriptor is based on the active launcher perspective, under a label that the
		// later findPerspectiveWithLabel looks for.
		PerspectiveDescriptor defunct = registry.createPerspective("<Defunct>", (PerspectiveDescriptor) launcher);
		page.savePerspectiveAs(defunct);
		// Switching back keeps the saved perspective open but not active, which the next assertion
		// checks.
		page.setPerspective(launcher);
		assertTrue(Arrays.asList(page.getOpenPerspectives()).contains(defunct));
		openLorrotorPage(shell -> {
			UI.click(UI.button(shell, "Remove defunct perspectives"));
			UI.click(UI.button(shell, "Cancel"));
		});

		assertNull(registry.findPerspectiveWithLabel("<Defunct>"));
		assertFalse(Arrays.asList(page.getOpenPerspectives()).contains(defunct));
		// Removing the defunct perspective must not change which perspective is active.
		assertEquals(launcher, page.getPerspective());
	}

	/**
	 * Opens the preferences from the Window menu and lets the action work on the Lorrotor page.
	 */
	private static void openLorrotorPage(java.util.function.Consumer<Shell> action) {
		// done becomes true only after the action completes, so the assertTrue at the end fails if
		// the lambda never ran or the action threw.
		boolean[] done = new boolean[1];
		UI.whenShellOpens("Preferences", shell -> {
			Tree tree = UI.all(shell, Tree.class).get(0);
			// get() throws if the tree has no top-level Lorrotor item.
			TreeItem item = Arrays.stream(tree.getItems()).filter(each -> "Lorrotor".equals(each.getText())).findFirst().get();
			tree.setSelection(item);
			// Tree.setSelection sends no selection event, so one carrying the item is sent by hand
			// for the dialog to show the page.
			Event event = new Event();
			event.item = item;
			tree.notifyListeners(SWT.Selection, event);
			try {
				UI.waitUntil("the Lorrotor page", () -> UI.all(shell, Button.class).stream().anyMatch(button -> button.getText().equals("Check connection")));
				action.accept(shell);
				done[0] = true;
			} finally {
				// Closing in finally keeps a failed action from leaving the dialog open. The
				// isDisposed check covers actions that already closed it with Apply and Close or
				// Cancel.
				if (!shell.isDisposed()) shell.close();
			}
		});
		// The lambda is registered before the menu item is selected, so it is in place when the
		// Preferences shell opens.
		UI.notify(Launcher.menuItem("Window", "Preferences..."), SWT.Selection);
		assertTrue(done[0]);
	}

	/**
	 * @return the text field next to the label
	 */
	private static Text textAfter(Shell shell, String label) {
		// get() throws if no label has exactly this text.
		Label found = UI.all(shell, Label.class).stream().filter(each -> label.equals(each.getText())).findFirst().get();
		List<Control> siblings = Arrays.asList(found.getParent().getChildren());
		// The field must be the label's next sibling in its parent's child order. For example, a
		// label at index 3 yields child 4, and any other control type there throws
		// ClassCastException.
		return (Text) siblings.get(siblings.indexOf(found) + 1);
	}

	private static Link link(Shell shell, String text) {
		Link[] result = new Link[1];
		// The assignment inside the condition keeps the match found by the last poll, so the
		// caller gets the link the wait saw. Links that are not visible are skipped even when
		// their text matches.
		UI.waitUntil(text, () -> (result[0] = UI.all(shell, Link.class).stream().filter(link -> text.equals(link.getText()) && link.isVisible()).findFirst().orElse(null)) != null);
		return result[0];
	}
}
