/*
 * Tests the scenario view: scheduling a scenario, saving the schedule as one, renaming, removing,
 * showing only the user's own, exporting and importing them, and starting the install job. It
 * reuses ScheduleViewTest's helpers and feature IDs, and dialogs are answered by callbacks
 * registered before the action that opens them. The static helpers send key, double-click and OS
 * keyboard events, because the import list's cell editor and the system file dialog cannot be
 * driven through widgets alone. The after-step clears the user's scenarios and the show-only-mine
 * setting, since the manager is one shared instance.
 */
package com.lorrotor.tests.classic.ui;

import static com.lorrotor.tests.classic.ui.ScheduleViewTest.EDITOR;
import static com.lorrotor.tests.classic.ui.ScheduleViewTest.JDT;
import static com.lorrotor.tests.classic.ui.ScheduleViewTest.action;
import static com.lorrotor.tests.classic.ui.ScheduleViewTest.bar;
import static com.lorrotor.tests.classic.ui.ScheduleViewTest.menu;
import static com.lorrotor.tests.classic.ui.ScheduleViewTest.scheduled;
import static com.lorrotor.tests.classic.ui.ScheduleViewTest.select;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.operation.job.OperationJobFamily;
import com.lorrotor.yim.core.operation.job.RunningInstallation;
import com.lorrotor.yim.core.scenario.Scenario;
import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.ui.views.scenario.ScenarioView;

/**
 * The scenarios of the classic install manager: the medium's and the user's, kept from the
 * schedule, renamed, removed, exported, imported, scheduled and installed.
 */
public class ScenarioViewTest {

	/**
	 * The shared manager; reset clears the user scenarios each test adds to it.
	 */
	private final ScenarioManager manager = ScenarioManager.getInstance();

	@AfterEach
	public void reset() {
		manager.clearUserDefined();
		ClassicUI.uiPrefs().setToDefault("SCENARIO_USER_DEFINED_ONLY");
		ClassicUI.reset();
	}

	@Test
	public void scheduleAScenarioAndSaveTheScheduleAsOne() throws Exception {
		ScheduleViewTest.useMediumAndTarget();
		// The scenario is selected first so that Add to Schedule acts on it.
		Tree tree = select(ClassicUI.view(ScenarioView.class), manager.getScenarioByName("Text Editing")).getTree();
		menu(tree, "Add to Schedule");
		assertEquals(Set.of(EDITOR), scheduled());
		List<String> errors = new ArrayList<>();
		UI.whenShellOpens("Save as Scenario", shell -> {
			List<Text> texts = UI.all(shell, Text.class);
			// A blank name, a taken name, a name containing a bar, and a padded name. Only the
			// last is valid, and it is stored trimmed as Mine.
			for (String each : new String[] { " ", "Java Developer", "a|b", " Mine " }) {
				texts.get(0).setText(each);
				// The dialog's second text shows the message. A valid name leaves it empty, giving
				// " OK".
				errors.add(texts.get(1).getText().trim() + (UI.button(shell, "OK").isEnabled() ? " OK" : ""));
			}
			UI.click(UI.button(shell, "OK"));
		});
		bar("Save as scenario");
		assertEquals(List.of("The name must not be empty.", "This name is already in use.", "The name must not contain the character |", " OK"), errors);
		IScenario mine = manager.getScenarioByName("Mine");
		assertArrayEquals(new String[] { EDITOR }, mine.getFeatures());
		assertFalse(mine.isBuiltIn());
	}

	@Test
	public void renameRemoveAndShowOnlyMine() throws Exception {
		ClassicUI.useMedium();
		manager.addUserDefined(new Scenario("Mine", "Saved", new String[] { EDITOR }));
		ScenarioView view = ClassicUI.view(ScenarioView.class);
		IAction onlyMine = action(view.getViewSite().getActionBars().getMenuManager(), "Show Only My Scenarios");
		// The checked state is set before run, as a menu click would toggle it.
		onlyMine.setChecked(true);
		onlyMine.run();
		Tree tree = select(view, manager.getUserDefined()[0]).getTree();
		assertEquals(1, tree.getItemCount());
		UI.whenShellOpens("Rename Scenario", shell -> {
			UI.all(shell, Text.class).get(0).setText(" Ours ");
			UI.click(UI.button(shell, "OK"));
		});
		// F2 opens the rename dialog, and the padded name is stored trimmed.
		key(tree, SWT.F2);
		UI.waitUntil("the new name", () -> "Ours".equals(tree.getItem(0).getText()));
		// DEL removes the selected scenario, which is the user's only one.
		key(tree, SWT.DEL);
		assertEquals(0, manager.getUserDefined().length);
		onlyMine.setChecked(false);
		onlyMine.run();
		// With the filter off, the two rows left are the medium's scenarios.
		assertEquals(2, tree.getItemCount());
	}

	/**
	 * Showing only the user's scenarios twice in a row, then all of them, shows the medium's again.
	 */
	@Test
	public void showOnlyMineTwiceThenAll() throws Exception {
		ClassicUI.useMedium();
		manager.addUserDefined(new Scenario("Mine", "Saved", new String[] { EDITOR }));
		ScenarioView view = ClassicUI.view(ScenarioView.class);
		IAction onlyMine = action(view.getViewSite().getActionBars().getMenuManager(), "Show Only My Scenarios");
		onlyMine.setChecked(true);
		onlyMine.run();
		// Running twice while checked must leave the filter on.
		onlyMine.run();
		Tree tree = select(view, manager.getUserDefined()[0]).getTree();
		assertEquals(1, tree.getItemCount());
		onlyMine.setChecked(false);
		onlyMine.run();
		// Every scenario the manager holds, the medium's included, comes back.
		assertEquals(manager.getAll().length, tree.getItemCount());
	}

	/**
	 * Exports the user's scenarios, removes them all and imports them again, under a new name
	 * after a name that is taken.
	 */
	@Test
	public void exportRemoveAllAndImport() throws Exception {
		ClassicUI.useMedium();
		manager.addUserDefined(new Scenario("Mine", "Saved", new String[] { EDITOR, JDT }));
		IActionBars bars = ClassicUI.view(ScenarioView.class).getViewSite().getActionBars();
		// Takes a free temporary path and deletes the file, so only the export creates it.
		File file = File.createTempFile("scenarios", ".xml");
		file.delete();
		try {
			IAction export = action(bars.getToolBarManager(), "Export Scenarios...");
			boolean[] closed = new boolean[1];
			// The keystrokes are queued on timers before the action runs, because the file dialog
			// blocks until it is closed.
			typeIntoNativeDialog(file.getPath(), closed);
			run(export);
			// Tells the Escape timer that the dialog has closed.
			closed[0] = true;
			assertTrue(Files.readString(file.toPath()).contains("name=\"Mine\""));
			run(action(bars.getToolBarManager(), "Remove All Scenarios"));
			assertEquals(0, manager.getUserDefined().length);
			// With no user scenarios left, export is disabled.
			assertFalse(export.isEnabled());
			List<String> seen = new ArrayList<>();
			UI.whenShellOpens("Import Scenarios", shell -> {
				// The path goes into the first editable text; read-only texts are skipped.
				UI.all(shell, Text.class).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).findFirst().get().setText(file.getPath());
				Table table = UI.all(shell, Table.class).get(0);
				// Nothing is selected yet, which gives the first error. Renamed to the medium's
				// Java Developer, the scenario clashes; renamed to Ours, the page can finish with
				// no message.
				seen.add(state(shell));
				UI.click(UI.button(shell, "Select All"));
				rename(table, "Java Developer");
				seen.add(state(shell));
				rename(table, "Ours");
				seen.add(state(shell));
				UI.click(UI.button(shell, "Finish"));
			});
			run(action(bars.getToolBarManager(), "Import Scenarios..."));
			assertEquals(List.of("Select at least one scenario.", "A scenario with this name already exists.", "null Finish"), seen);
			assertArrayEquals(new String[] { EDITOR, JDT }, manager.getScenarioByName("Ours").getFeatures());
		} finally {
			file.delete();
		}
	}

	/**
	 * The install dialog checks the folder; OK starts the installation job (held back here by a
	 * running installation, then cancelled) only for a good folder.
	 */
	@Test
	public void installScenariosStartsTheJobOnlyWhenValid() throws Exception {
		ScheduleViewTest.useMediumAndTarget();
		Tree tree = select(ClassicUI.view(ScenarioView.class), manager.getScenarioByName("Java Developer")).getTree();
		boolean[] release = new boolean[1];
		// This job holds a RunningInstallation rule until release is set, which keeps the started
		// installation job WAITING, as asserted below.
		Job running = Job.create("running installation", monitor -> {
			while (!release[0]) {
				try {
					// Polls every 20 ms and ends early if interrupted.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		running.setRule(new RunningInstallation());
		running.schedule();
		List<String> seen = new ArrayList<>();
		UI.whenShellOpens("Install Scenarios", shell -> {
			Text folder = UI.all(shell, Text.class).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).findFirst().get();
			seen.add(folder.getText());
			// Empty is not a folder, a relative path is refused, and the target is valid. Only the
			// first sentence of each error is kept.
			for (String each : new String[] { "", "relative", ClassicUI.target() }) {
				folder.setText(each);
				String error = ((TitleAreaDialog) shell.getData()).getErrorMessage();
				seen.add((error == null ? "" : error.split("\\.")[0]) + (UI.button(shell, "OK").isEnabled() ? " OK" : ""));
			}
			UI.click(UI.button(shell, "OK"));
		});
		try {
			menu(tree, "Install Scenarios...");
			// The folder field starts at the target.
			assertEquals(List.of(ClassicUI.target(), "The install folder is not a folder", "The install folder \"relative\" is no absolute path", " OK"), seen);
			Job[] jobs = Job.getJobManager().find(OperationJobFamily.INSTANCE);
			assertEquals(1, jobs.length);
			assertEquals(Job.WAITING, jobs[0].getState());
		} finally {
			// Cancels the waiting job before releasing the rule so it never runs, then waits for
			// the holder to end.
			Job.getJobManager().cancel(OperationJobFamily.INSTANCE);
			release[0] = true;
			running.join();
		}
	}

	static void run(IAction action) {
		// Fails with the action's text if it is disabled, rather than running an action that would
		// do nothing.
		assertTrue(action.isEnabled(), action.getText());
		action.run();
	}

	static void key(Tree tree, int key) {
		Event event = new Event();
		event.keyCode = key;
		// Sends KeyDown straight to the tree's listeners; no OS event is made.
		tree.notifyListeners(SWT.KeyDown, event);
	}

	/**
	 * @return the wizard's error message and whether it can finish
	 */
	static String state(Shell shell) {
		// The page's error is null when valid, shown as "null". " Finish" is added when Finish is
		// enabled.
		return ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage() + (UI.button(shell, "Finish").isEnabled() ? " Finish" : "");
	}

	/**
	 * Renames the first scenario of the import list as a double click and typing do.
	 */
	static void rename(Table table, String name) {
		// Bounds of the first row's first cell.
		Rectangle bounds = table.getItem(0).getBounds(0);
		// the list's rows are laid out once the events after its filling ran
		UI.waitUntil("the row", () -> table.getItem(new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2)) != null);
		Event event = new Event();
		// The centre of the cell. For example, bounds at x 0, y 20, width 100, height 18 give (50,
		// 29).
		event.x = bounds.x + bounds.width / 2;
		event.y = bounds.y + bounds.height / 2;
		event.button = 1;
		// count 2 with button 1 is what the table's listeners see as a left double-click.
		event.count = 2;
		table.notifyListeners(SWT.MouseDoubleClick, event);
		// The cell editor is the first Text now inside the table.
		Text editor = UI.all(table, Text.class).get(0);
		editor.setText(name);
		// DefaultSelection, as Enter sends, commits the new name.
		UI.notify(editor, SWT.DefaultSelection);
	}

	/**
	 * Types the file name into the native file dialog the next step opens, and presses Enter; if
	 * the dialog is still open later, Escape.
	 */
	static void typeIntoNativeDialog(String name, boolean[] closed) {
		Display display = Display.getCurrent();
		// After 1.5 s, sends Ctrl+A to select the field's text, then types the name and a carriage
		// return.
		display.timerExec(1500, () -> {
			post(display, SWT.CTRL, true);
			post(display, 'a', true);
			post(display, 'a', false);
			post(display, SWT.CTRL, false);
			for (char each : (name + '\r').toCharArray()) {
				post(display, each, true);
				post(display, each, false);
			}
		});
		// After 15 s, presses Escape unless the step has marked the dialog closed.
		display.timerExec(15000, () -> {
			if (!closed[0]) {
				post(display, SWT.ESC, true);
				post(display, SWT.ESC, false);
			}
		});
	}

	private static void post(Display display, int key, boolean down) {
		Event event = new Event();
		event.type = down ? SWT.KeyDown : SWT.KeyUp;
		// Values below a space or above 0xffff go as key codes, such as SWT.CTRL, SWT.ESC and the
		// carriage return. Others go as characters.
		if (key > 0xffff || key < ' ') {
			event.keyCode = key;
		} else {
			event.character = (char) key;
		}
		// display.post queues the event with the OS, so it reaches the native file dialog too.
		display.post(event);
	}
}
