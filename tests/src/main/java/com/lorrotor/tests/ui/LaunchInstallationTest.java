package com.lorrotor.tests.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.ILocalProfile;

/**
 * The Launch button of the Eclipse Installation view, up to the launcher's update wizard.
 */
class LaunchInstallationTest {

	private final File folder = EditInstallation.folder();

	/**
	 * The wizard's check for updates is held back, so that it stays at its first page instead of
	 * installing and starting the profile.
	 */
	private final IJobChangeListener holdBack = new JobChangeAdapter() {
		public void aboutToRun(IJobChangeEvent event) {
			if ("Collecting Updates".equals(event.getJob().getName())) event.getJob().cancel();
		}
	};

	@Test
	void launchesTheSavedFileThroughTheUpdateWizard() throws Exception {
		EditInstallation installation = new EditInstallation();
		installation.add("com.lorrotor.demo.git.feature.group");
		File file = new File(folder, "Launched.lorrotor");
		installation.saveAs(file);

		ILocalProfile[] launched = new ILocalProfile[1];
		UI.whenShellOpens("Usage hint", hint -> UI.click(UI.button(hint, "OK")));
		Job.getJobManager().addJobChangeListener(holdBack);
		try {
			installation.press("Launch...", "Lorrotor Updates", wizard -> {
				launched[0] = (ILocalProfile) field(field(wizard.getData(), "helper"), "localProfile");
				UI.click(UI.button(wizard, "Cancel"));
			});
		} finally {
			Job.getJobManager().removeJobChangeListener(holdBack);
		}
		assertEquals(file, launched[0].getFile());
		assertEquals("Launched", launched[0].getLorrotorProfile().getName());
	}

	static Object field(Object owner, String name) {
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
