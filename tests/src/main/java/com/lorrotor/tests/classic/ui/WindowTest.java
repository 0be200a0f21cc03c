/*
 * Checks the classic install manager's main window: its title as the medium changes, its menus,
 * preference pages and perspective, whether quitting waits for a running operation, and whether
 * the window size is stored. Every test reaches the shell through ClassicUI.window(), and reset
 * restores the UI after each one. The items helper shows a menu before reading its entries, and
 * the quit test schedules a job of the operation family, then cancels and joins it whatever the
 * outcome.
 */
package com.lorrotor.tests.classic.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.operation.job.OperationJobFamily;

/**
 * The classic install manager's window, started by its application.
 */
public class WindowTest {

	@AfterEach
	public void reset() {
		// Restores the classic UI state, including the medium that
		// titleFollowsTheMediumsDistribution switches, so the next test starts from the included
		// distribution.
		ClassicUI.reset();
	}

	@Test
	public void titleFollowsTheMediumsDistribution() {
		Shell shell = ClassicUI.window().getShell();
		// the included distribution at first
		assertTrue(shell.getText().startsWith("Lorrotor Install Manager - Distribution 1.0.0 "), shell.getText());
		ClassicUI.useMedium();
		assertTrue(shell.getText().startsWith("Lorrotor Install Manager - Distribution 1.1.0 "), shell.getText());
	}

	@Test
	public void menusAndPerspective() {
		Shell shell = ClassicUI.window().getShell();
		List<String> menus = new ArrayList<>();
		for (MenuItem each : shell.getMenuBar().getItems()) {
			// Removing "&" drops mnemonic markers, so "&File" is compared as "File".
			menus.add(each.getText().replace("&", ""));
		}
		assertEquals(List.of("File", "Install", "Window", "Help"), menus);
		// The empty string is the separator between the two Install menu entries.
		assertEquals(List.of("Select Install Medium", "", "Install..."), items(shell, 1));
		// the start carries neither the new generation's UI nor p2's
		String file = items(shell, 0).toString();
		assertFalse(file.contains("Restart with Lorrotor Launcher"), file);
		String help = items(shell, 3).toString();
		assertFalse(help.contains("Check for Updates") || help.contains("Install New Software"), help);
		// Exactly one root preference page is labelled Lorrotor; a second contribution with the
		// same label would fail the count.
		assertEquals(1, Stream.of(PlatformUI.getWorkbench().getPreferenceManager().getRootSubNodes()).filter(node -> "Lorrotor".equals(node.getLabelText())).count());
		assertEquals("com.lorrotor.yim.ui.perspective.YIMPerspective", ClassicUI.page().getPerspective().getId());
	}

	private static List<String> items(Shell shell, int menu) {
		List<String> items = new ArrayList<>();
		// The menu gets its Show event first, as opening it would, so entries filled in only when
		// shown are present when the items are read.
		UI.notify(shell.getMenuBar().getItems()[menu].getMenu(), SWT.Show);
		for (MenuItem each : shell.getMenuBar().getItems()[menu].getMenu().getItems()) {
			items.add(each.getText().replace("&", ""));
		}
		return items;
	}

	@Test
	public void quitWaitsForTheRunningOperation() throws Exception {
		Job operation = new Job("operation") {
			protected IStatus run(IProgressMonitor monitor) {
				// Polls every 50 ms until cancel, so the job keeps running while the workbench is
				// asked to close.
				while (!monitor.isCanceled()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						// An interrupt also ends the loop, so join in the finally block cannot
						// hang on it.
						break;
					}
				}
				return Status.OK_STATUS;
			}

			public boolean belongsTo(Object family) {
				// Joining OperationJobFamily is what makes this job count as a running operation
				// to the quit check.
				return family == OperationJobFamily.INSTANCE;
			}
		};
		operation.schedule();
		// The handler is registered before close, so it answers the in-progress dialog during that
		// call.
		UI.whenShellOpens("Installation in Progress", shell -> UI.click(UI.button(shell, "OK")));
		try {
			// Close returns false because the dialog reports the running operation and the
			// workbench stays open.
			assertFalse(PlatformUI.getWorkbench().close());
		} finally {
			// Cancel, then join, so no job outlives this test, even when the assertion fails.
			operation.cancel();
			operation.join();
		}
	}

	@Test
	public void windowSizeIsKept() {
		Shell shell = ClassicUI.window().getShell();
		shell.setSize(900, 600);
		// The size reaches the preferences after the resize is handled, so the test polls until
		// both values, 900 and 600, are stored.
		UI.waitUntil("the stored size", () -> ClassicUI.uiPrefs().getInt("WB_WINDOW_WIDTH") == 900 && ClassicUI.uiPrefs().getInt("WB_WINDOW_HEIGHT") == 600);
	}
}
