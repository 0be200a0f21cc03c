package com.lorrotor.tests.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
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
import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.ui.launcher.application.Application;

/**
 * The installation the launcher installs and starts: an Eclipse IDE with the project's plug-ins.
 * The launcher records the installed profile's hash in the installation's cache. The profile then
 * changes, and the installation, started as the launcher starts it with this bundle inside, runs
 * installation.LocalProfileModeTest in local-profile mode and at its end restarts through the
 * launcher.
 */
class InstallationTest {

	/** Gives the launcher's p2 agent. */
	private static class Launcher extends Application {
		IProvisioningAgent agent() {
			return getAgent();
		}
	}

	@Test
	void startsTheInstalledIdeInLocalProfileModeWhereItsJobsRun() throws Exception {
		IMonsoon monsoon = LorrotorLauncher.getDefault().getMonsoon();
		File folder = Files.createTempDirectory("installation").toFile();
		File file = new File(folder, "Tooling.lorrotor");
		LorrotorProfile profile = (LorrotorProfile) LocalProfileFactory.createLink(null, "managed-java", monsoon, null).getLorrotorProfile();
		profile.setId("installation-test");
		List<ILorrotorInstallable> components = new ArrayList<>(profile.getComponents());
		components.add(new LorrotorInstallable("com.lorrotor.provisioning.launching.feature.group", Version.emptyVersion));
		profile.setComponents(components);
		profile.setConfigurations(List.of(new LorrotorProfileConfiguration("launching", "-Xmx1g")));
		Files.writeString(file.toPath(), Monsoon.serialize(profile));
		LorrotorCredentialsPersistence credentials = new LorrotorCredentialsPersistence();
		credentials.save(new LorrotorCredentials("anna", "anna-pw"));
		try {
			((IProfileStarter) YimPlugin.getService(IProfileStarter.class)).start(new Shell(Display.getCurrent()), new Path(file.getPath()), monsoon);
			ILocalProfile installed = LocalProfileFactory.read(file, monsoon);
			File installation = LocalProfileHelper.getInstallFolder(installed);
			assertEquals(md5(file), ResourceChangeChecker.getInstance(new File(installation, "cache.xml")).getPreviousValue("content_hash"));
			UI.waitUntil("the installation to start", () -> started(installation) != null);
			ProcessHandle ide = started(installation);
			ide.destroy();
			ide.onExit().get(60, TimeUnit.SECONDS);

			profile.setDescription("Changed after the install.");
			Files.writeString(file.toPath(), Monsoon.serialize(profile));
			File restarted = new File(folder, "restarted");
			File launcher = new File(folder, "launcher");
			Files.writeString(launcher.toPath(), "#!/bin/sh\necho \"$@\" > " + restarted + "\n");
			launcher.setExecutable(true);
			List<String> vmArguments = List.of("-Dlorrotor.launcher=" + launcher, "-Declipse.application=com.lorrotor.tests.application",
					"-Dlorrotor.tests=com\\.lorrotor\\.tests\\.installation\\..*", "-Dorg.eclipse.equinox.simpleconfigurator.exclusiveInstallation=false",
					"-Dosgi.bundles=" + bundlesWithTests(installation));
			Process tests = LocalProfileHelper.start(new Launcher().agent(), installed, vmArguments, new File(folder, "workspace"));
			assertTrue(tests.waitFor(8, TimeUnit.MINUTES), "the installation's tests to end");
			assertEquals(0, tests.exitValue(), "failed tests in the installation");
			UI.waitUntil("the restart", () -> restarted.length() > 0);
			assertEquals(file.getAbsolutePath() + " -consolelog", Files.readString(restarted.toPath()).trim());
		} finally {
			credentials.delete();
		}
	}

	private static String md5(File file) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(in.readAllBytes())));
		}
	}

	/**
	 * @return the installation's start bundles and this bundle with its libraries
	 */
	private static String bundlesWithTests(File installation) throws Exception {
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream(new File(installation, "configuration/config.ini"))) {
			config.load(in);
		}
		StringBuilder result = new StringBuilder(config.getProperty("osgi.bundles"));
		for (File each : new File(System.getenv("LORROTOR_EXTRA_BUNDLES")).listFiles()) {
			result.append(",reference:file:").append(each.getAbsolutePath());
		}
		return result.toString();
	}

	private static ProcessHandle started(File installation) {
		return ProcessHandle.allProcesses().filter(process -> process.info().commandLine().orElse("").contains(installation.getPath())).findFirst().orElse(null);
	}
}
