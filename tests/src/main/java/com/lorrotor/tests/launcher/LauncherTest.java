/*
 * Exercises the launcher's steps before its workbench through Launcher, a subclass of Application
 * that exposes its protected hooks: choosing a server from a list, asking for the login a private
 * profile needs, offering profiles on the splash screen, and installing, updating and starting a
 * profile, online and offline. Dialogs are answered by handlers registered with UI.whenShellOpens
 * before the call that opens them. started finds a running installation by its folder in a process
 * command line and is shared with InstallationTest.
 */
package com.lorrotor.tests.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import com.lorrotor.client.common.services.IProfileStarter;
import com.lorrotor.launcher.LauncherApplication;
import com.lorrotor.launcher.LorrotorLauncher;
import com.lorrotor.launcher.ui.LocalProfileHelper;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.ui.launcher.application.Application;
import com.lorrotor.yim.ui.launcher.application.LauncherSplashHandler;
import com.lorrotor.yim.ui.rcp.internal.application.NeedsLogin;

/**
 * The launcher's steps before its workbench: the server choice, the login a profile needs, the
 * splash screen's managed profiles, and installing and starting a profile (the offer of a newer
 * launcher: SelfUpdateTest).
 */
class LauncherTest {

	/** The launcher's hooks, called as LauncherApplication calls them. */
	static class Launcher extends Application {
		/**
		 * Gives the tests the launcher's provisioning agent, which InstallationTest passes when it
		 * starts an installation.
		 */
		IProvisioningAgent agent() {
			return getAgent();
		}

		/**
		 * Returns the server chosen in the dialog, or null when it is cancelled.
		 */
		String server() {
			return selectMonsoonServer();
		}

		/**
		 * True when the profile may be launched, asking for a login through a dialog when the
		 * server configuration requires one for the profile.
		 */
		boolean mayLaunch(ILocalProfile profile) throws Exception {
			return handleCheckUserLogin(LorrotorLauncher.getDefault().getMonsoon().getConfiguration(), profile);
		}
	}

	private final IMonsoon monsoon = LorrotorLauncher.getDefault().getMonsoon();

	@Test
	void asksForTheServerOfTheListOrNone() {
		// The list is comma-separated; the finally block clears the property so it does not reach
		// later tests.
		System.setProperty(LauncherApplication.SERVER_LIST_PROPERTY, "http://localhost:1/,http://localhost:2/");
		try {
			UI.whenShellOpens("Select your Lorrotor server", shell -> {
				CCombo servers = UI.all(shell, CCombo.class).get(0);
				servers.select(1);
				UI.notify(servers, org.eclipse.swt.SWT.Selection);
				UI.click(UI.button(shell, "Ok"));
			});
			assertEquals("http://localhost:2/", new Launcher().server());
			UI.whenShellOpens("Select your Lorrotor server", shell -> UI.click(UI.button(shell, "Cancel")));
			assertNull(new Launcher().server());
		} finally {
			System.clearProperty(LauncherApplication.SERVER_LIST_PROPERTY);
		}
	}

	@Test
	void asksForTheLoginThatAPrivateProfileNeeds() throws Exception {
		ILoginManager logins = YimPlugin.getLoginManager();
		// Starts logged out, so the private profile's check has to ask.
		if (logins.isLoggedIn()) logins.logout();
		ILocalProfile open = LocalProfileFactory.createLink(null, "managed-java", monsoon, null);
		ILocalProfile personal = LocalProfileFactory.createLink(null, "anna-private", monsoon, null);
		assertTrue(new Launcher().mayLaunch(open), "an open profile needs no login");
		// anna-private needs a login under the server's configuration, while managed-java does
		// not.
		assertTrue(NeedsLogin.needsLogin(monsoon.getConfiguration(), personal));

		UI.whenShellOpens("Lorrotor Login", shell -> UI.click(UI.button(shell, "Cancel")));
		// Cancelling the login dialog refuses the launch.
		assertFalse(new Launcher().mayLaunch(personal), "without a login the private profile is not launched");

		UI.whenShellOpens("Lorrotor Login", shell -> {
			UI.all(shell, org.eclipse.swt.widgets.Text.class).get(0).setText("anna");
			UI.all(shell, org.eclipse.swt.widgets.Text.class).get(1).setText("anna-pw");
			UI.click(UI.button(shell, "Login"));
		});
		assertTrue(new Launcher().mayLaunch(personal));
		// Logs out again so later tests start without a login.
		logins.logout();
	}

	@Test
	void offersTheManagedProfilesOnTheSplashScreen() {
		Shell splash = new Shell(Display.getCurrent());
		String[] offered = new String[1];
		// The combo is read from a timer that fires while init is running, and the click on
		// Advanced Mode lets init return.
		Display.getCurrent().timerExec(500, () -> {
			offered[0] = UI.all(splash, Combo.class).get(0).getText();
			UI.click(UI.button(splash, "Advanced Mode"));
		});
		new LauncherSplashHandler().init(splash);
		assertEquals("Java IDE", offered[0]);
		splash.dispose();
	}

	@Test
	void installsAProfileStartsItAndUpdatesItsInstallation() throws Exception {
		File file = new File(Files.createTempDirectory("profile").toFile(), "Java.lorrotor");
		LorrotorProfile profile = (LorrotorProfile) LocalProfileFactory.createLink(null, "managed-java", monsoon, null).getLorrotorProfile();
		profile.setId("launcher-test");
		Files.writeString(file.toPath(), com.lorrotor.model.persistence.Monsoon.serialize(profile));
		IProfileStarter starter = (IProfileStarter) YimPlugin.getService(IProfileStarter.class);

		starter.start(new Shell(Display.getCurrent()), new Path(file.getPath()), monsoon);
		ILocalProfile installed = LocalProfileFactory.read(file, monsoon);
		File folder = LocalProfileHelper.getInstallFolder(installed);
		// A config.ini in the install folder shows the install happened before the IDE starts.
		assertTrue(new File(folder, "configuration/config.ini").isFile(), "the profile is installed");
		UI.waitUntil("the installation to start", () -> started(folder) != null);
		started(folder).destroy();

		List<com.lorrotor.model.ILorrotorInstallable> components = new ArrayList<>(profile.getComponents());
		// Dropping the last component makes the next start find the installation out of date and
		// open the Lorrotor Updates dialog, whose first entry is expected to be a removal.
		components.remove(components.size() - 1);
		profile.setComponents(components);
		Files.writeString(file.toPath(), com.lorrotor.model.persistence.Monsoon.serialize(profile));
		String[] listed = new String[1];
		UI.whenShellOpens("Lorrotor Updates", shell -> {
			// Waits for a visible tree with items, as the dialog fills it after it opens; the
			// first item and its first child give e.g. Removed: followed by the component.
			UI.waitUntil("the changes", () -> UI.all(shell, Tree.class).stream().anyMatch(tree -> tree.getItemCount() > 0 && tree.isVisible()));
			Tree changes = UI.all(shell, Tree.class).stream().filter(tree -> tree.getItemCount() > 0 && tree.isVisible()).findFirst().get();
			changes.getItem(0).setExpanded(true);
			listed[0] = changes.getItem(0).getText() + ": " + changes.getItem(0).getItem(0).getText();
			UI.click(UI.button(shell, "Next >"));
			UI.click(UI.button(shell, "Launch"));
			UI.waitUntil("the launch", shell::isDisposed);
		});
		// The same start call now updates the existing installation through the dialog above
		// before launching it.
		starter.start(new Shell(Display.getCurrent()), new Path(file.getPath()), monsoon);
		assertTrue(listed[0].startsWith("Removed: "), listed[0]);
		UI.waitUntil("the installation to start again", () -> started(folder) != null);
		started(folder).destroy();

		String[] reported = new String[1];
		// Records the launcher's error message in reported for the check below.
		LauncherApplication.errorReporter = message -> reported[0] = message;
		Launcher launcher = new Launcher();
		assertTrue(launcher.launchExistingInstallationOffline(installed, launcher.installExists(installed), false, launcher.getSplashVersion(installed)));
		UI.waitUntil("the offline start", () -> started(folder) != null);
		started(folder).destroy();
		profile.setId("never-installed");
		ILocalProfile never = new com.lorrotor.model.LocalProfile(profile);
		// A profile with a new id has never been installed, so the offline start returns false and
		// reports it.
		assertFalse(launcher.launchExistingInstallationOffline(never, launcher.installExists(never), false, ""));
		assertTrue(reported[0].contains("never installed"), reported[0]);
	}

	static ProcessHandle started(File installation) {
		// Returns the first process whose command line contains the installation path, or null;
		// processes whose command line is not readable count as empty and never match.
		return ProcessHandle.allProcesses().filter(process -> process.info().commandLine().orElse("").contains(installation.getPath())).findFirst().orElse(null);
	}
}
