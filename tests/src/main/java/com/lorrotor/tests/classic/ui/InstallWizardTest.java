/*
 * Runs the install wizard opened by RunInstallWizard against a fresh copy of the target made
 * before each test, then checks the installed features on disk. A callback given by the test fills
 * the first page and moves to the scenario page through chooseScenario. runWizard then finishes,
 * accepts the licences in a second Install dialog and waits for the jobs. An assertion that fails
 * inside the dialog callback is kept, the shell is closed, and the error is rethrown once the
 * wizard returns, so it fails the test.
 */
package com.lorrotor.tests.classic.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.actions.RunInstallWizard;

/**
 * Install > Install...: the install wizard extends a copy of the target Eclipse or installs a new
 * platform from the medium, with the features of the scenarios chosen.
 */
public class InstallWizardTest {

	/**
	 * A new copy for each test; it is deleted in reset().
	 */
	private Path target;

	@BeforeEach
	public void target() throws Exception {
		target = TargetCopy.make();
		// The wizard installs from the medium, so it is selected first.
		ClassicUI.useMedium();
	}

	@AfterEach
	public void reset() throws Exception {
		ClassicUI.reset();
		TargetCopy.delete(target);
	}

	@Test
	public void extendsAnEclipseInstallation() throws Throwable {
		runWizard(shell -> {
			Button finish = UI.button(shell, "Finish");
			// Finish must stay disabled for an empty path, a folder that does not exist and the
			// copy's plugins folder.
			for (String invalid : new String[] { "", target.resolve("missing").toString(), target.resolve("plugins").toString() }) {
				folder(shell).setText(invalid);
				assertFalse(finish.isEnabled(), invalid);
			}
			folder(shell).setText(target.toString());
			assertTrue(finish.isEnabled());
			chooseScenario(shell, "Text Editing");
		});
		// Finishing also stores the chosen folder as TARGET_SITE.
		assertEquals(target.toString(), YimPlugin.getDefault().getPluginPreferences().getString("TARGET_SITE"));
		assertTrue(TargetCopy.features(target).contains("com.lorrotor.example.editor_1.2.0"), TargetCopy.features(target).toString());
	}

	@Test
	public void installsANewPlatform() throws Throwable {
		// A folder beside the copy, in which the wizard creates a new platform; its features are
		// read from its eclipse subfolder.
		Path platform = target.resolveSibling("platform");
		runWizard(shell -> {
			UI.click(UI.button(shell, "Install a new Eclipse platform"));
			// An existing installation is refused as the place for a new platform.
			folder(shell).setText(target.toString());
			assertFalse(UI.button(shell, "Finish").isEnabled());
			folder(shell).setText(platform.toString());
			assertTrue(UI.button(shell, "Finish").isEnabled());
			chooseScenario(shell, "Text Editing");
		});
		List<String> features = TargetCopy.features(platform.resolve("eclipse"));
		assertTrue(features.containsAll(List.of("org.eclipse.platform_3.3.2", "com.lorrotor.distribution_1.0.0", "com.lorrotor.example.editor_1.2.0")), features.toString());
	}

	/**
	 * Opens the wizard as Install > Install... does, lets the first page be filled in, chooses the
	 * scenario on the second, finishes, accepts the licences and waits for the installation.
	 */
	private static void runWizard(Consumer<Shell> firstPage) throws Throwable {
		// A one-element array carries a failure out of the callback.
		Throwable[] failed = new Throwable[1];
		UI.whenShellOpens("Install", shell -> {
			try {
				firstPage.accept(shell);
			} catch (Throwable e) {
				failed[0] = e;
				// Closing the shell lets the wizard's run return so that the failure can be
				// rethrown.
				shell.close();
				return;
			}
			UI.click(UI.button(shell, "Finish"));
			// The licence dialog is titled "Install" too and is answered by a second callback.
			UI.whenShellOpens("Install", licences -> {
				UI.click(UI.button(licences, "I accept the terms of the license agreements"));
				UI.click(UI.button(licences, "Finish"));
			});
		});
		new RunInstallWizard().run();
		if (failed[0] != null) throw failed[0];
		UI.waitForJobs();
	}

	private static Text folder(Shell shell) {
		// The folder field is taken to be the first Text with a border.
		return UI.all(shell, Text.class).stream().filter(each -> (each.getStyle() & SWT.BORDER) != 0).findFirst().get();
	}

	private static void chooseScenario(Shell shell, String name) {
		// Moves to the second page, where the scenarios are listed.
		UI.click(UI.button(shell, "Next >"));
		Table table = UI.all(shell, Table.class).get(0);
		for (TableItem each : table.getItems()) {
			if (each.getText().equals(name)) {
				// setChecked sends no event, so a Selection with detail CHECK follows, as a user's
				// check would send.
				each.setChecked(true);
				Event check = new Event();
				check.item = each;
				check.detail = SWT.CHECK;
				table.notifyListeners(SWT.Selection, check);
			}
		}
	}
}
