/*
 * Covers a login round trip through the workbench commands. The test logs out if needed, then runs
 * the login command. A handler on the Lorrotor Login shell enters a wrong password, records the
 * refusal label, then enters the right one and logs in. The test then checks the login manager's
 * user, the stored credentials and the logged-in context. Finally it runs the logout command and
 * checks that the stored credentials are gone.
 */
package com.lorrotor.tests.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.persistence.LorrotorCredentialsPersistence;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.yim.core.YimPlugin;

/**
 * Login through the login dialog of the launcher's workbench, and logout.
 */
class LoginTest {

	@Test
	void logsInThroughTheDialogAfterAWrongPasswordAndOutThroughTheCommand() throws Exception {
		ILoginManager logins = YimPlugin.getLoginManager();
		// Logging out first makes the dialog's login the one that is tested.
		if (logins.isLoggedIn()) logins.logout();
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		// Holds the refusal text read inside the shell handler so the assertion can run after the
		// command returns.
		String[] refusal = new String[1];
		UI.whenShellOpens("Lorrotor Login", shell -> {
			UI.all(shell, Text.class).get(0).setText("anna");
			UI.all(shell, Text.class).get(1).setText("wrong");
			UI.click(UI.button(shell, "Login"));
			// The refusal is found by the word "incorrect" in any label. The dialog stays open, so
			// the second attempt happens in the same shell.
			UI.waitUntil("the refusal", () -> UI.all(shell, Label.class).stream().anyMatch(label -> label.getText().contains("incorrect")));
			refusal[0] = UI.all(shell, Label.class).stream().filter(label -> label.getText().contains("incorrect")).findFirst().get().getText();
			UI.all(shell, Text.class).get(1).setText("anna-pw");
			UI.click(UI.button(shell, "Login"));
		});
		// The handler is registered before this call, since the dialog opens while the command
		// runs.
		handlers.executeCommand("com.lorrotor.yim.ui.base.command.login", null);

		assertTrue(refusal[0] != null, "the wrong password is refused in the dialog");
		assertTrue(logins.isLoggedIn());
		assertEquals("anna", logins.getUser().getUserId());
		assertTrue(new LorrotorCredentialsPersistence().exists(), "the login is stored");
		UI.waitUntil("the logged-in context", () -> PlatformUI.getWorkbench().getService(IContextService.class).getActiveContextIds().contains("com.lorrotor.yim.ui.base.context.loggedin"));

		// The workbench window is activated before the logout command is executed.
		UI.activate(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		handlers.executeCommand("com.lorrotor.yim.ui.base.command.logout", null);
		UI.waitUntil("the logout", () -> !logins.isLoggedIn());
		// Jobs are awaited so the removal of the stored login has finished before the check.
		UI.waitForJobs();
		assertFalse(new LorrotorCredentialsPersistence().exists(), "the stored login is gone");
	}
}
