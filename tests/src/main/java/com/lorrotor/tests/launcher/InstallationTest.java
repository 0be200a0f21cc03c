/*
 * Installs profiles the way the launcher does, then runs a test class inside the installed IDE.
 * Each test saves a login, starts a profile through IProfileStarter, stops the started process,
 * and checks that the content_hash recorded in the installation's cache.xml is the MD5 of the
 * profile content. It then changes the profile, in its file or on the server, and starts the
 * installation with the test bundles added to run one class of com.lorrotor.tests.installation,
 * which must exit with 0. The saved login is deleted in finally even when an assertion fails.
 */
package com.lorrotor.tests.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

import com.lorrotor.client.common.services.IProfileStarter;
import com.lorrotor.client.common.util.ResourceChangeChecker;
import com.lorrotor.launcher.LorrotorLauncher;
import com.lorrotor.launcher.ui.LocalProfileHelper;
import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.LorrotorInstallable;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.model.persistence.LorrotorCredentials;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.LorrotorCredentialsPersistence;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;

/**
 * The installation the launcher installs and starts: an Eclipse IDE with the project's plug-ins.
 * The launcher records the installed profile's hash in the installation's cache. The profile then
 * changes (its file, or its team document on the server), and the installation, started as the
 * launcher starts it with this bundle inside, runs a test class of the package installation in
 * local-profile mode.
 */
class InstallationTest {

	private final IMonsoon monsoon = LorrotorLauncher.getDefault().getMonsoon();
	/**
	 * Each test saves a login here before installing and deletes it in its finally block.
	 */
	private final LorrotorCredentialsPersistence credentials = new LorrotorCredentialsPersistence();

	@Test
	void startsTheInstalledIdeInLocalProfileModeWhereItsJobsRun() throws Exception {
		File folder = Files.createTempDirectory("installation").toFile();
		File file = new File(folder, "Tooling.lorrotor");
		// Starts from the server's managed-java profile, read through a link without a team, and
		// gives it an id of its own.
		LorrotorProfile profile = (LorrotorProfile) LocalProfileFactory.createLink(null, "managed-java", monsoon, null).getLorrotorProfile();
		profile.setId("installation-test");
		List<ILorrotorInstallable> components = new ArrayList<>(profile.getComponents());
		components.add(new LorrotorInstallable("com.lorrotor.provisioning.launching.feature.group", Version.emptyVersion));
		profile.setComponents(components);
		profile.setConfigurations(List.of(new LorrotorProfileConfiguration("launching", "-Xmx1g")));
		Files.writeString(file.toPath(), Monsoon.serialize(profile));
		credentials.save(new LorrotorCredentials("anna", "anna-pw"));
		try {
			ILocalProfile installed = install(file);
			// For a file profile the recorded hash is the MD5 of the file's bytes as written
			// above.
			assertEquals(md5(new FileInputStream(file)), hash(installed));

			profile.setDescription("Changed after the install.");
			Files.writeString(file.toPath(), Monsoon.serialize(profile));
			File restarted = new File(folder, "restarted");
			File launcher = new File(folder, "launcher");
			// The script only writes the arguments it gets into the restarted file;
			// -Dlorrotor.launcher points the installation at it, so a restart from inside shows up
			// as that file's content.
			Files.writeString(launcher.toPath(), "#!/bin/sh\necho \"$@\" > " + restarted + "\n");
			launcher.setExecutable(true);
			runTests(installed, "LocalProfileModeTest", "-Dlorrotor.launcher=" + launcher);
			UI.waitUntil("the restart", () -> restarted.length() > 0);
			// The restart must pass the profile file's path followed by -consolelog, e.g.
			// /tmp/installation123/Tooling.lorrotor -consolelog.
			assertEquals(file.getAbsolutePath() + " -consolelog", Files.readString(restarted.toPath()).trim());
			// LocalProfileModeTest, run inside the installation, must have written the git demo
			// feature into the profile file.
			assertTrue(Files.readString(file.toPath()).contains("com.lorrotor.demo.git.feature.group"), "the change saved into the profile");
		} finally {
			credentials.delete();
		}
	}

	@Test
	void theInstallationOfATeamProfileNoticesItsChangeOnTheServer() throws Exception {
		ILoginManager logins = YimPlugin.getLoginManager();
		// Logs in as anna only when no login is active, before the profile is created on the
		// server under team alpha.
		if (!logins.isLoggedIn()) logins.login(new LorrotorCredentials("anna", "anna-pw"), new NullProgressMonitor());
		LorrotorProfile profile = (LorrotorProfile) LocalProfileFactory.createLink(null, "managed-java", monsoon, null).getLorrotorProfile();
		profile.setId("installation-team-test");
		profile.setTeam("alpha");
		monsoon.createProfile(profile);
		File link = new File(Files.createTempDirectory("installation").toFile(), "Team.lorrotor");
		// The file holds a link to the team profile by team and id, not the profile itself.
		Files.writeString(link.toPath(), Monsoon.serialize(LocalProfileFactory.createLink("alpha", "installation-team-test", monsoon, null)));
		credentials.save(new LorrotorCredentials("anna", "anna-pw"));
		try {
			ILocalProfile installed = install(link);
			// For a link the recorded hash is the MD5 of the team document read from the server,
			// not of the link file.
			assertEquals(md5(monsoon.getTeamDB("alpha").readDocument("installation-team-test", true)), hash(installed));

			profile.setDescription("Changed on the server.");
			// Updating the server's copy leaves the recorded hash stale, which
			// TeamProfileChangeTest, run inside the installation, must notice.
			monsoon.updateProfile(profile);
			runTests(installed, "TeamProfileChangeTest");
		} finally {
			credentials.delete();
		}
	}

	/**
	 * Installs and starts the profile as the launcher does, and stops the installation.
	 *
	 * @return the profile installed
	 */
	private ILocalProfile install(File file) throws Exception {
		((IProfileStarter) YimPlugin.getService(IProfileStarter.class)).start(new Shell(Display.getCurrent()), new Path(file.getPath()), monsoon);
		ILocalProfile result = LocalProfileFactory.read(file, monsoon);
		File installation = LocalProfileHelper.getInstallFolder(result);
		// The start runs the IDE as a separate process, found by its command line containing the
		// install folder.
		UI.waitUntil("the installation to start", () -> LauncherTest.started(installation) != null);
		ProcessHandle ide = LauncherTest.started(installation);
		ide.destroy();
		// Waits up to 60 seconds for the process to exit, so a later lookup by folder does not
		// find this one; get throws a TimeoutException otherwise.
		ide.onExit().get(60, TimeUnit.SECONDS);
		return result;
	}

	/**
	 * @return the hash of the profile that the launcher recorded in the installation's cache
	 */
	private static String hash(ILocalProfile installed) throws Exception {
		// Reads the value stored under content_hash in cache.xml of the install folder.
		return ResourceChangeChecker.getInstance(new File(LocalProfileHelper.getInstallFolder(installed), "cache.xml")).getPreviousValue("content_hash");
	}

	/**
	 * Starts the installation as the launcher does, with this bundle added to run a test class of
	 * the package installation, and expects its tests to pass.
	 */
	private static void runTests(ILocalProfile installed, String testClass, String... vmArguments) throws Exception {
		File installation = LocalProfileHelper.getInstallFolder(installed);
		List<String> arguments = new ArrayList<>(List.of(vmArguments));
		// lorrotor.tests is matched as a regular expression, hence the escaped dots, e.g.
		// com\.lorrotor\.tests\.installation\.TeamProfileChangeTest; the caller's arguments come
		// first, then the test application, the non-exclusive simple configurator and the extended
		// bundle list.
		arguments.addAll(List.of("-Declipse.application=com.lorrotor.tests.application", "-Dlorrotor.tests=com\\.lorrotor\\.tests\\.installation\\." + testClass,
				"-Dorg.eclipse.equinox.simpleconfigurator.exclusiveInstallation=false", "-Dosgi.bundles=" + bundlesWithTests(installation)));
		// Starts the installation with the launcher's provisioning agent and a fresh temporary
		// workspace.
		Process tests = LocalProfileHelper.start(new LauncherTest.Launcher().agent(), installed, arguments, Files.createTempDirectory("workspace").toFile());
		assertTrue(tests.waitFor(8, TimeUnit.MINUTES), "the installation's tests to end");
		assertEquals(0, tests.exitValue(), "failed tests in the installation");
	}

	private static String md5(InputStream content) throws Exception {
		try (InputStream in = content) {
			// Signum 1 keeps the 16-byte digest positive and %032x pads it to 32 hex digits, so a
			// digest starting with byte 0x0a gives 0a… instead of losing the leading zero. The
			// stream is closed here, so callers pass one opened for this call.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(in.readAllBytes())));
		}
	}

	/**
	 * @return the installation's start bundles and this bundle with its libraries
	 */
	static String bundlesWithTests(File installation) throws Exception {
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream(new File(installation, "configuration/config.ini"))) {
			config.load(in);
		}
		StringBuilder result = new StringBuilder(config.getProperty("osgi.bundles"));
		for (File each : new File(System.getenv("LORROTOR_EXTRA_BUNDLES")).listFiles()) {
			// Appends each file of the LORROTOR_EXTRA_BUNDLES folder, e.g. osgi.bundles a@start
			// and a folder holding t.jar give a@start,reference:file:/path/t.jar.
			result.append(",reference:file:").append(each.getAbsolutePath());
		}
		return result.toString();
	}
}
