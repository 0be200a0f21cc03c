/*
 * Exercises saving the installation view's profile: Save as to a local file followed by Save back
 * into it, a local save whose target cannot be written, naming a profile whose file has no
 * extension, sharing to a team after logging in from the wizard, and overwriting an existing team
 * profile. Each test builds its own EditInstallation and drives its dialogs through UI, answering
 * each dialog with a handler registered before the step that opens it. The two sharing tests
 * depend on the login manager's shared state, so each one first logs out or logs in as it needs
 * rather than relying on test order. Saved profiles are read back from disk through read, and ids
 * sorts component IDs so that list comparisons do not depend on order.
 */
package com.lorrotor.tests.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.persistence.LorrotorCredentials;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile.IFileSaveDirections;
import com.lorrotor.yim.ui.base.savebuttons.internal.saveprofile.LocalProfileSaver;

/**
 * Save as, Save and sharing of the Eclipse Installation view's profile.
 */
class SaveInstallationTest {

	/**
	 * JUnit Jupiter creates a new test instance for each test method by default, so this field is
	 * evaluated once per test.
	 */
	private final File folder = EditInstallation.folder();

	@Test
	void savesAsALocalFileNamedAfterItAndSavesChangesBackIntoIt() throws Exception {
		EditInstallation installation = new EditInstallation();
		installation.add("com.lorrotor.demo.jdt.feature.group");
		File file = new File(folder, "Team.lorrotor");
		installation.saveAs(file);

		// Reading the file back through LocalProfileFactory checks what was actually written to
		// disk, not what the view holds.
		ILorrotorProfile saved = read(file);
		// The profile name is the file name without its extension: "Team.lorrotor" gives "Team".
		// The view title, checked below, keeps the full file name.
		assertEquals("Team", saved.getName());
		assertEquals(List.of("com.lorrotor.demo.jdt.feature.group"), ids(saved));
		assertEquals("Local Profile: Team.lorrotor", installation.view.getTitle());
		assertFalse(installation.view.isDirty());

		// Adding a component marks the view dirty. Plain Save then writes into the same file
		// without asking for a name.
		installation.add("com.lorrotor.demo.git.feature.group");
		assertTrue(installation.view.isDirty());
		UI.click(UI.button(installation.part, "Save"));
		ILorrotorProfile resaved = read(file);
		// An unchanged ID shows that the same profile was rewritten rather than a new one created.
		assertEquals(saved.getId(), resaved.getId());
		assertEquals(List.of("com.lorrotor.demo.git.feature.group", "com.lorrotor.demo.jdt.feature.group"), ids(resaved));
		assertFalse(installation.view.isDirty());
	}

	@Test
	void aProfileThatCouldNotBeWrittenIsNotReportedSaved() throws Exception {
		File target = new File(folder, "Folder.lorrotor");
		// A directory at the target path makes writing the file fail. The isDirectory check lets a
		// directory that already exists count as well.
		assertTrue(target.mkdirs() || target.isDirectory());
		LorrotorProfile data = new LorrotorProfile("p-folder");
		data.setName("Folder");
		List<String> errors = new ArrayList<>();
		// Returning the suggestion unchanged skips any file prompt, and the error callback records
		// the file name instead of showing a dialog.
		boolean saved = new LocalProfileSaver(data, false, new IFileSaveDirections() {
			public String askUserForFilename(String suggestion) {
				return suggestion;
			}

			public void showErrorToUser(String fileName, Exception exception) {
				errors.add(fileName);
			}
		}, target.getPath()).save().wasSaved();
		// Exactly one error, naming the target path, must be reported.
		assertEquals(List.of(target.getPath()), errors);
		assertFalse(saved);
	}

	@Test
	void namesAProfileSavedWithoutTheExtensionAfterTheFileAlone() throws Exception {
		EditInstallation installation = new EditInstallation();
		installation.add("com.lorrotor.demo.jdt.feature.group");
		// With no extension to strip, "Plain" is used as the name unchanged.
		File file = new File(folder, "Plain");
		installation.saveAs(file);
		assertEquals("Plain", read(file).getName());
	}

	@Test
	void sharesWithATeamAfterLoggingInFromTheWizard() throws Exception {
		ILoginManager logins = YimPlugin.getLoginManager();
		// Logging out first makes the wizard ask for a login before it lists any teams.
		if (logins.isLoggedIn()) logins.logout();
		EditInstallation installation = new EditInstallation();
		installation.add("com.lorrotor.demo.jdt.feature.group");

		installation.press("Save as...", "Save Profile", shell -> {
			EditInstallation.choose(shell, "Share profile");
			// This handler is registered before the link selection below, so the login dialog that
			// opens is answered with the user name in the first text field and the password in the
			// second.
			UI.whenShellOpens("Lorrotor Login", login -> {
				UI.all(login, Text.class).get(0).setText("anna");
				UI.all(login, Text.class).get(1).setText("anna-pw");
				UI.click(UI.button(login, "Login"));
			});
			UI.notify(UI.all(shell, Link.class).get(0), SWT.Selection);
			// More than one combo item means the teams have loaded after login.
			UI.waitUntil("the teams", () -> UI.all(shell, CCombo.class).get(0).getItemCount() > 1);
			EditInstallation.shareTo(shell, "Team Alpha", "Shared Java");
		});
		// The share completes in jobs, so the test waits for them and then for the view title to
		// switch to the shared profile.
		UI.waitForJobs();
		UI.waitUntil("the shared profile", () -> installation.view.getTitle().startsWith("Shared Profile"));

		// get() throws if no profile named "Shared Java" exists, which fails the test.
		ILorrotorProfile shared = YimPlugin.getOperationManager().getMonsoon().getTeamDB("alpha").getTeamProfiles().stream().filter(profile -> "Shared Java".equals(profile.getName())).findFirst().get();
		// The owner is the user who logged in through the wizard.
		assertEquals("anna", shared.getOwner());
		assertEquals(List.of("com.lorrotor.demo.jdt.feature.group"), ids(shared));
		assertFalse(installation.view.isDirty());
	}

	@Test
	void overwritesATeamProfilePickedInTheWizardWhenAsked() throws Exception {
		ILoginManager logins = YimPlugin.getLoginManager();
		// Logging in directly skips the wizard's login step.
		if (!logins.isLoggedIn()) logins.login(new LorrotorCredentials("anna", "anna-pw"), new NullProgressMonitor());
		EditInstallation installation = new EditInstallation();
		installation.add("com.lorrotor.demo.jdt.feature.group");
		// Sharing once first creates the team profile that the wizard will overwrite.
		installation.share("Team Alpha", "Overwritten");
		installation.add("com.lorrotor.demo.git.feature.group");

		// This handler is registered before the wizard opens, so it answers the overwrite
		// confirmation.
		UI.whenShellOpens("Overwrite Profile", question -> UI.click(UI.button(question, "Overwrite")));
		installation.press("Save as...", "Save Profile", shell -> {
			EditInstallation.team(shell, "Team Alpha");
			EditInstallation.whenDialogOpens(shell, profiles -> {
				Tree tree = UI.all(profiles, Tree.class).get(0);
				// The picker lists the profile under the "uncategorized" folder, which is expanded
				// before the child item is selected.
				TreeItem folder = EditInstallation.item(tree.getItems(), "uncategorized");
				EditInstallation.expand(tree, folder);
				EditInstallation.select(tree, EditInstallation.item(folder.getItems(), "Overwritten"), SWT.Selection);
				UI.click(UI.button(profiles, "OK"));
			});
			// The second "Browse..." button is clicked only after the picker's handler has been
			// registered.
			UI.click(UI.all(shell, Button.class).stream().filter(button -> "Browse...".equals(button.getText())).toList().get(1));
			EditInstallation.shareTo(shell, "Team Alpha", "Overwritten");
		});
		BaseViews.settle();

		List<ILorrotorProfile> shared = YimPlugin.getOperationManager().getMonsoon().getTeamDB("alpha").getTeamProfiles().stream().filter(profile -> "Overwritten".equals(profile.getName())).toList();
		// Exactly one match shows the existing profile was replaced, not duplicated.
		assertEquals(1, shared.size());
		assertEquals(List.of("com.lorrotor.demo.git.feature.group", "com.lorrotor.demo.jdt.feature.group"), ids(shared.get(0)));
	}

	static ILorrotorProfile read(File file) throws Exception {
		return LocalProfileFactory.read(file, EditInstallation.OMA.getMonsoon()).getLorrotorProfile();
	}

	static List<String> ids(ILorrotorProfile profile) {
		// Sorting makes the comparison independent of order. Stream.toList returns an unmodifiable
		// list, which equals List.of with the same elements.
		return profile.getComponentIDs().stream().sorted().toList();
	}
}
