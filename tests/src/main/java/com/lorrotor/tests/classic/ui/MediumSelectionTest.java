/*
 * Tests the dialog that picks an install medium or the included distribution, and the start-up
 * check that asks for a medium when neither is usable. Dialogs are handled by callbacks registered
 * with UI.whenShellOpens before the action that opens them. Each callback records the OK button's
 * state and the dialog's error message through state(), then closes the dialog.
 * selectInstallMedium fires the menu's Show and Selection events directly. questionsAtStart runs
 * the check, polls with a repeating timer for the question and cancels it, and waits until the
 * checker job is gone.
 */
package com.lorrotor.tests.classic.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.ui.internal.actions.job.MediumInitializer;

/**
 * Install > Select Install Medium, and the medium check at start-up.
 */
public class MediumSelectionTest {

	/** the window title of the medium dialog and of the start-up question */
	private static final String TITLE = "Install Medium";

	@AfterEach
	public void reset() {
		// The never-again choice sets SKIP_MEDIUM_DLG, so it must be cleared or later start-up
		// checks would stay silent.
		ClassicUI.uiPrefs().setToDefault("SKIP_MEDIUM_DLG");
		ClassicUI.reset();
	}

	@Test
	public void selectsTheMediumWithLiveValidationAndReturnsToTheIncludedDistribution() {
		List<String> seen = new ArrayList<>();
		UI.whenShellOpens(TITLE, shell -> {
			// The button toggles. Here it turns the included distribution off so the medium field
			// counts, and the empty field gives the first error.
			UI.click(UI.button(shell, "Use the included distribution"));
			Text medium = UI.all(shell, Text.class).get(0);
			seen.add(state(shell));
			// Each setText is validated at once. A missing path gives an error with OK off, and
			// the real medium clears the message to null and enables OK.
			medium.setText("/nonexistent/medium");
			seen.add(state(shell));
			medium.setText(ClassicUI.medium());
			seen.add(state(shell));
			UI.click(UI.button(shell, "OK"));
		});
		selectInstallMedium();
		assertEquals(List.of("OK off: No install medium is specified.", "OK off: The install medium /nonexistent/medium does not exist.", "OK on: null"), seen);
		assertFalse(OperationManager.getInstance().isUseYFES());
		// OK stores the chosen medium path in the core plugin's preferences.
		assertEquals(ClassicUI.medium(), prefs().getString("INSTALL_MEDIUM"));

		seen.clear();
		UI.whenShellOpens(TITLE, shell -> {
			// The dialog opens showing the medium stored by the first round.
			seen.add(UI.all(shell, Text.class).get(0).getText());
			// Clicking again turns the included distribution back on. This disables the medium
			// field and leaves OK on.
			UI.click(UI.button(shell, "Use the included distribution"));
			seen.add(state(shell) + " " + UI.all(shell, Text.class).get(0).isEnabled());
			UI.click(UI.button(shell, "OK"));
		});
		selectInstallMedium();
		assertEquals(List.of(ClassicUI.medium(), "OK on: null false"), seen);
		assertTrue(OperationManager.getInstance().isUseYFES());
	}

	/**
	 * Without the included distribution and a valid medium, the start asks to select one; the
	 * medium dialog opens with OK off until the medium is valid. Once told never again, it asks no
	 * more.
	 */
	@Test
	public void startAsksForAMissingMediumUntilToldNeverAgain() {
		// With the included distribution off, the start-up check has a reason to ask for a medium.
		OperationManager.getInstance().setUseIncludedDist(false);
		List<String> seen = new ArrayList<>();
		// The question and the medium dialog share a title. The inner callback is registered from
		// inside the outer one, so it handles the second shell, which opens when OK is clicked on
		// the question.
		UI.whenShellOpens(TITLE, question -> {
			UI.whenShellOpens(TITLE, dialog -> {
				seen.add(state(dialog));
				UI.all(dialog, Text.class).get(0).setText(ClassicUI.medium());
				UI.click(UI.button(dialog, "OK"));
			});
			UI.click(UI.button(question, "Do not show this message again"));
			UI.click(UI.button(question, "OK"));
		});
		new MediumInitializer().run();
		// The medium is stored after the check's dialogs close, so the test waits for the
		// preference instead of asserting at once.
		UI.waitUntil("the selected medium", () -> ClassicUI.medium().equals(prefs().getString("INSTALL_MEDIUM")));
		assertEquals(List.of("OK off: No install medium is specified."), seen);
		assertTrue(ClassicUI.uiPrefs().getBoolean("SKIP_MEDIUM_DLG"));

		// no medium, but the choice is kept
		prefs().setToDefault("INSTALL_MEDIUM");
		// With the skip flag set and no medium, nothing is asked. Clearing the flag brings the
		// question back exactly once.
		assertEquals(0, questionsAtStart());
		ClassicUI.uiPrefs().setToDefault("SKIP_MEDIUM_DLG");
		assertEquals(1, questionsAtStart());
		// nor with the included distribution
		OperationManager.getInstance().setUseIncludedDist(true);
		assertEquals(0, questionsAtStart());
	}

	private static org.eclipse.core.runtime.Preferences prefs() {
		return YimPlugin.getDefault().getPluginPreferences();
	}

	/**
	 * Chooses Install > Select Install Medium.
	 */
	private static void selectInstallMedium() {
		// Takes the menu bar's item at index 1 as the Install menu. The Show event lets the menu
		// fill its items before they are searched.
		Menu install = ClassicUI.window().getShell().getMenuBar().getItems()[1].getMenu();
		UI.notify(install, SWT.Show);
		for (MenuItem each : install.getItems()) {
			// Mnemonic ampersands are removed before the label is compared.
			if (each.getText().replace("&", "").equals("Select Install Medium")) UI.notify(each, SWT.Selection);
		}
	}

	private static String state(Shell shell) {
		// The shell's data is the TitleAreaDialog. A valid entry has a null error message, which
		// shows as "null".
		return (UI.button(shell, "OK").isEnabled() ? "OK on: " : "OK off: ") + ((TitleAreaDialog) shell.getData()).getErrorMessage();
	}

	/**
	 * Runs the start-up medium check and waits for it; a question it asks is cancelled and counted.
	 */
	private static int questionsAtStart() {
		Display display = Display.getCurrent();
		// One-element arrays, so the anonymous runnable can change them.
		int[] asked = { 0 };
		boolean[] done = { false };
		// Polls every 200 ms on the UI thread. The runnable schedules itself again until done is
		// set, then stops at its next run.
		display.timerExec(200, new Runnable() {
			public void run() {
				if (done[0]) return;
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && TITLE.equals(shell.getText())) {
						asked[0]++;
						UI.click(UI.button(shell, "Cancel"));
					}
				}
				display.timerExec(200, this);
			}
		});
		new MediumInitializer().run();
		// The checker runs as a job, so the count is read only after no job with that name ending
		// remains.
		UI.waitUntil("the medium check", () -> !checkPending());
		done[0] = true;
		return asked[0];
	}

	private static boolean checkPending() {
		// find(null) returns the jobs of every family, so the name is the only filter.
		for (Job each : Job.getJobManager().find(null)) {
			if (each.getName().endsWith("MediumCheckerJob")) return true;
		}
		return false;
	}
}
