/*
 * Follows the Launch... button of the Eclipse Installation view up to the launcher's update wizard
 * and checks which local profile the wizard was opened for. launch() confirms the usage hint and
 * cancels the job named Collecting Updates through a job-change listener, so the wizard stays on
 * its first page. It then reads the profile from the wizard's private helper field by reflection
 * and cancels the wizard. The second test logs in as anna, shares after a first save and saves
 * again, to show the launched profile is the shared one with both components.
 */
package com.lorrotor.tests.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.persistence.LorrotorCredentials;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.yim.core.YimPlugin;

/**
 * The Launch button of the Eclipse Installation view, up to the launcher's update wizard.
 */
class LaunchInstallationTest {

	private final File folder = EditInstallation.folder();

	@Test
	void launchesTheSavedFileThroughTheUpdateWizard() throws Exception {
		EditInstallation installation = new EditInstallation();
		installation.add("com.lorrotor.demo.git.feature.group");
		File file = new File(folder, "Launched.lorrotor");
		installation.saveAs(file);

		ILocalProfile launched = launch(installation);
		// The local profile points at the file just saved, and its name is the file name without
		// the extension: Launched.lorrotor gives Launched.
		assertEquals(file, launched.getFile());
		assertEquals("Launched", launched.getLorrotorProfile().getName());
	}

	@Test
	void launchesTheSharedProfileRatherThanTheFileSavedBeforeSharing() throws Exception {
		ILoginManager logins = YimPlugin.getLoginManager();
		// Logs in only when not already logged in, so the test runs whether or not an earlier test
		// left a session.
		if (!logins.isLoggedIn()) logins.login(new LorrotorCredentials("anna", "anna-pw"), new NullProgressMonitor());
		EditInstallation installation = new EditInstallation();
		installation.add("com.lorrotor.demo.jdt.feature.group");
		installation.saveAs(new File(folder, "Before.lorrotor"));
		installation.share("Team Alpha", "Shared Later");
		// A component added after sharing and saved with Save. Before.lorrotor holds only jdt,
		// while the shared profile must hold both.
		installation.add("com.lorrotor.demo.git.feature.group");
		UI.click(UI.button(installation.part, "Save"));
		UI.waitForJobs();

		ILocalProfile launched = launch(installation);
		assertTrue(launched.getShared());
		assertEquals("Shared Later", launched.getLorrotorProfile().getName());
		// The launched profile carries the jdt feature of the first save and the git feature added
		// after sharing.
		assertEquals(List.of("com.lorrotor.demo.git.feature.group", "com.lorrotor.demo.jdt.feature.group"), SaveInstallationTest.ids(launched.getLorrotorProfile()));
	}

	/**
	 * Presses Launch, answers the usage hint and cancels the update wizard. The wizard's check for
	 * updates is held back, so that it stays at its first page instead of installing and starting
	 * the profile.
	 *
	 * @return the profile the wizard was opened for
	 */
	private static ILocalProfile launch(EditInstallation installation) {
		// Cancels the updates job in aboutToRun, before it does any work. Jobs are matched by
		// name, so all other jobs run unchanged.
		IJobChangeListener holdBack = new JobChangeAdapter() {
			public void aboutToRun(IJobChangeEvent event) {
				if ("Collecting Updates".equals(event.getJob().getName())) event.getJob().cancel();
			}
		};
		// A one-element array, because the lambda can change its content but cannot assign a local
		// variable.
		ILocalProfile[] launched = new ILocalProfile[1];
		// Registered before Launch is pressed, so the hint is confirmed when it opens.
		UI.whenShellOpens("Usage hint", hint -> UI.click(UI.button(hint, "OK")));
		// The listener is added just around the press and removed in finally, so it never cancels
		// an update check after this call, even if the press fails.
		Job.getJobManager().addJobChangeListener(holdBack);
		try {
			installation.press("Launch...", "Lorrotor Updates", wizard -> {
				// A JFace window stores itself as its shell's data. Its private helper field is
				// read, and then that object's private localProfile field.
				launched[0] = (ILocalProfile) field(field(wizard.getData(), "helper"), "localProfile");
				UI.click(UI.button(wizard, "Cancel"));
			});
		} finally {
			Job.getJobManager().removeJobChangeListener(holdBack);
		}
		// This stays null if the wizard handler never ran.
		return launched[0];
	}

	/**
	 * Walks from the runtime class up through the superclasses, so a field declared in a
	 * superclass is found; the first class declaring the name wins. A name found nowhere ends in
	 * an AssertionError rather than a null.
	 */
	private static Object field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (ReflectiveOperationException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("No field " + name);
	}
}
