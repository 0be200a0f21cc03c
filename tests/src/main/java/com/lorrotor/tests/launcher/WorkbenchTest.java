/*
 * The tests cover File menu commands, the Help feedback entry, and opening profile files in the
 * installation view. Most load a profile through open, which calls OpenProfileWorkbenchAction
 * directly instead of going through a file dialog, and then waits with Launcher.settle. Results
 * are read from the view's title, from Launcher.scheduled, or from the file read back through
 * LocalProfileFactory. change marks the view dirty by clicking two update-strategy radios, which
 * Save needs before it becomes enabled.
 */
package com.lorrotor.tests.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LocalProfile;
import com.lorrotor.model.LorrotorProfile.UpdateStrategy;
import com.lorrotor.model.persistence.LorrotorCredentials;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.tests.Servers;
import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.ui.base.internal.views.template.EditInstallationView;
import com.lorrotor.yim.ui.rcp.internal.application.OpenProfileWorkbenchAction;

/**
 * The File and Help menus of the launcher's workbench, and profile files the system opens in it.
 */
class WorkbenchTest {

	@Test
	void newProfileEmptiesTheInstallationViewAndSchedulesTheServersTemplate() throws Exception {
		EditInstallationView view = Launcher.installationView();
		// A profile is opened first so that New Profile has content to empty.
		open(Launcher.profileFile("public", "public-git"));
		Launcher.newProfile();

		assertEquals("Eclipse Installation", view.getTitle());
		assertEquals(Set.of("org.eclipse.platform.ide"), Launcher.scheduled());
	}

	@Test
	void openProfileShowsTheFileInTheInstallationView() throws Exception {
		File file = Launcher.profileFile("public", "public-git");
		open(file);

		assertEquals("Local Profile: " + file.getName(), Launcher.installationView().getTitle());
		assertEquals(Set.of("com.lorrotor.demo.git.feature.group", "com.lorrotor.demo.jdt.feature.group", "org.eclipse.platform.ide"), Launcher.scheduled());
	}

	@Test
	void aLinkToATeamsProfileAsksForTheLoginOnceAndIsReadAgain() throws Exception {
		ILoginManager logins = YimPlugin.getLoginManager();
		// Starting logged out makes opening the team profile ask for the login.
		if (logins.isLoggedIn()) logins.logout();
		Monsoon anna = Servers.newMonsoon();
		anna.login(new LorrotorCredentials("anna", "anna-pw"));
		// A separate Monsoon logged in as anna fetches the team profile, and its serialized form
		// becomes the file that is opened.
		File link = Launcher.write("alpha", Monsoon.serialize(new LocalProfile(anna.getTeamDB("alpha").getProfile("alpha-quality"), true, "alpha")));
		UI.whenShellOpens("Lorrotor Login", shell -> {
			// The first text field takes the user and the second takes the password.
			UI.all(shell, Text.class).get(0).setText("anna");
			UI.all(shell, Text.class).get(1).setText("anna-pw");
			UI.click(UI.button(shell, "Login"));
		});
		open(link);

		assertEquals("Shared Profile: Team / Alpha Quality", Launcher.installationView().getTitle());
		// Logging out leaves later tests without the login this test made.
		logins.logout();
	}

	@Test
	void aFileThatHoldsNoProfileIsReportedAndLeavesTheViewAsItWas() throws Exception {
		EditInstallationView view = Launcher.installationView();
		String title = view.getTitle();
		File file = Launcher.write("broken", "<lorrotor/>");
		String[] message = new String[1];
		UI.whenShellOpens("Could not open profile", shell -> {
			// The message label is found by the file name, which is part of the path the message
			// quotes.
			message[0] = UI.all(shell, Label.class).stream().map(Label::getText).filter(text -> text.contains("broken")).findFirst().orElse(null);
			UI.click(UI.button(shell, "OK"));
		});
		open(file);

		// If no label matched, message[0] is null and startsWith throws instead of failing the
		// assertion.
		assertTrue(message[0].startsWith("Can not read profile at: " + file.getAbsolutePath()), message[0]);
		assertEquals(title, view.getTitle());
	}

	@Test
	void saveIsEnabledByAChangeAndWritesTheProfileBackToItsFile() throws Exception {
		File file = Launcher.profileFile("public", "public-git");
		EditInstallationView view = Launcher.installationView();
		open(file);
		// Save As becoming enabled shows the view has taken the file, and only then does the
		// disabled Save mean there is nothing to save.
		UI.waitUntil("Save As", () -> Launcher.menuItem("File", "Save As...").isEnabled());
		assertFalse(Launcher.menuItem("File", "Save").isEnabled(), "nothing to save");

		change(view);
		UI.waitUntil("Save", () -> Launcher.menuItem("File", "Save").isEnabled());
		UI.notify(Launcher.menuItem("File", "Save"), SWT.Selection);
		Launcher.settle();

		ILorrotorProfile saved = LocalProfileFactory.read(file, Servers.newMonsoon()).getLorrotorProfile();
		// change ends on Always install the latest version, so the saved strategy is the one that
		// radio sets.
		assertEquals(UpdateStrategy.ALL, saved.getUpdateStrategy());
		assertEquals("public-git", saved.getId());
		assertEquals("public-git", saved.getName(), "named after the file");
		assertFalse(view.isDirty());
	}

	@Test
	void saveOfANewProfileAndSaveAsAskWhereToSave() throws Exception {
		EditInstallationView view = Launcher.installationView();
		Launcher.newProfile();
		Launcher.settle();
		change(view);
		int[] asked = new int[1];
		// A new profile has no file, so both Save and Save As must open Save Profile. Cancelling
		// each time must leave the view dirty.
		for (String item : new String[] { "Save", "Save As..." }) {
			UI.waitUntil(item, () -> Launcher.menuItem("File", item).isEnabled());
			UI.whenShellOpens("Save Profile", shell -> {
				asked[0]++;
				UI.click(UI.button(shell, "Cancel"));
			});
			UI.notify(Launcher.menuItem("File", item), SWT.Selection);
		}

		assertEquals(2, asked[0]);
		assertTrue(view.isDirty());
		Launcher.clean(view);
	}

	@Test
	void quitIsTheWorkbenchsQuit() {
		IAction quit = Launcher.action(Launcher.menuItem("File", "Exit"));
		assertEquals(ActionFactory.QUIT.getId(), quit.getId());
		assertEquals("org.eclipse.ui.file.exit", quit.getActionDefinitionId());
	}

	@Test
	void feedbackOpensTheServersFeedbackPage() throws Exception {
		try (Launcher.Browser browser = new Launcher.Browser()) {
			UI.notify(Launcher.menuItem("Help", "Feedback & Ideas for Lorrotor"), SWT.Selection);
			assertEquals(Servers.monsoon().resolve("/monsoon/_design/pages/_show/page/feedback").toString(), browser.opened());
		}
	}

	@Test
	void aProfileFileTheSystemOpensShowsInTheInstallationView() throws Exception {
		File file = Launcher.profileFile("public", "public-git");
		Launcher.window();
		Launcher.openDocument(file);

		assertEquals("Local Profile: " + file.getName(), Launcher.installationView().getTitle());
	}

	/**
	 * Chooses another update strategy on the view's Update Strategy tab.
	 */
	private static void change(EditInstallationView view) {
		// Clicking two different radios guarantees at least one real change, whichever strategy
		// the profile already had.
		for (String strategy : new String[] { "Stick to a major release", "Always install the latest version" }) {
			Button radio = UI.button(view.getSite().getShell(), strategy);
			radio.setSelection(true);
			// setSelection alone sends no event to the view's listeners, so the Selection is sent
			// as a click would send it.
			UI.notify(radio, SWT.Selection);
		}
	}

	/**
	 * Opens the file as File > Open Profile does with the file chosen, and lets the view take it.
	 */
	private static void open(File file) throws Exception {
		new OpenProfileWorkbenchAction(Launcher.window()).openFileInEclipseInstallationView(file);
		// Settling lets the view finish taking the file before the caller checks it.
		Launcher.settle();
	}
}
