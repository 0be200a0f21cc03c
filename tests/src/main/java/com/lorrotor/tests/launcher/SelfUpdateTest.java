package com.lorrotor.tests.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

/**
 * The Lorrotor Launcher that p2 installed, started as the README starts it: the director installs
 * it from the launcher repository stand-in's version 1.0.0, and it runs with
 * <code>-Dlorrotor.launcher.repository</code> on the stand-in's newer version, with this bundle
 * added to answer its update prompt and to run installation.InstalledLauncherTest once its
 * workbench is up.
 */
class SelfUpdateTest {

	private static final String ANSWERED = "Answered Software Update ";

	/** The prompt, as the answer prints it: its title, changelog (the newer feature's) and message. */
	private static final String OFFER = ANSWERED + "[Details:, A new version of the Lorrotor Launcher is available., Lorrotor Launcher 1.1.0: starts faster., "
			+ "Lorrotor Launcher 1.1.0 is now available - you have 1.0.0.] with ";

	private final File runtime = new File(Platform.getInstallLocation().getURL().getFile());
	private final File repositories = new File(runtime, "../../../stubs/launcher-repository/target/repositories");

	@Test
	void offersTheNewerLauncherAndInstallsItIntoItsOwnProfile() throws Exception {
		File root = Files.createTempDirectory(Path.of(System.getProperty("user.home")), "selfupdate").toFile();
		File launcher = new File(root, "launcher");
		ProcessBuilder director = new ProcessBuilder(new File(runtime, "../../bin/run").getPath(), "director", "-repository", new File(repositories, "1.0.0").toURI().toString(),
				"-installIU", "com.lorrotor.launcher.product", "-destination", launcher.getPath(), "-profile", "LorrotorLauncher").inheritIO();
		director.environment().put("LORROTOR_CONFIG", new File(root, "director").getPath());
		director.environment().remove("LORROTOR_EXTRA_BUNDLES");
		assertEquals(0, director.start().waitFor());

		String newer = new File(repositories, "1.1.0").toURI().toString();
		File home = new File(root, "home");
		assertFalse(start(launcher, home, "http://localhost:1/", "Remind Me Later", "1.0.0").contains(ANSWERED), "an unreachable repository offers nothing");
		assertTrue(start(launcher, home, newer, "Remind Me Later", "1.0.0").contains(OFFER + "Remind Me Later"));
		assertTrue(start(launcher, home, newer, "Skip This Version", "1.0.0").contains(OFFER + "Skip This Version"), "offered again after Remind Me Later");
		assertFalse(start(launcher, home, newer, "Remind Me Later", "1.0.0").contains(ANSWERED), "a skipped version is offered no more");

		String updated = start(launcher, new File(root, "home2"), newer, "Install Update", "1.1.0");
		assertTrue(updated.contains(OFFER + "Install Update"));
		assertEquals(updated.indexOf(ANSWERED), updated.lastIndexOf(ANSWERED), "offered once: the restarted launcher has nothing newer");
		assertEquals(2, updated.split("!SESSION").length - 1, "the launcher restarted");
	}

	/**
	 * Starts the installed launcher with the repository, answers its update prompt with the button
	 * and expects its own profile to hold the version once its workbench is up.
	 * 
	 * @return the launcher's output
	 */
	private static String start(File launcher, File home, String repository, String answer, String version) throws Exception {
		File output = new File(home, "output.txt");
		home.mkdirs();
		ProcessBuilder start = new ProcessBuilder(new File(launcher, "launcher").getPath(), "-nosplash", "-consoleLog", "-testApplication", "com.lorrotor.yim.ui.launcher.application",
				"-tests", "com\\.lorrotor\\.tests\\.installation\\.InstalledLauncherTest", "-answer", "Software Update=" + answer).redirectErrorStream(true).redirectOutput(output);
		start.environment().put("LORROTOR_VMARGS", String.join(" ", List.of("-Duser.home=" + home, "-DLORROTOR_MONSOON_SERVER=" + System.getProperty("LORROTOR_MONSOON_SERVER"),
				"-Dlorrotor.launcher.repository=" + repository, "-Dlorrotor.tests.version=" + version, "-Declipse.application=com.lorrotor.tests.application",
				"-Dorg.eclipse.equinox.simpleconfigurator.exclusiveInstallation=false", "-Dosgi.bundles=" + InstallationTest.bundlesWithTests(launcher))));
		Process process = start.start();
		assertTrue(process.waitFor(3, TimeUnit.MINUTES), "the launcher to end");
		String result = Files.readString(output.toPath());
		assertEquals(0, process.exitValue(), result);
		return result;
	}
}
