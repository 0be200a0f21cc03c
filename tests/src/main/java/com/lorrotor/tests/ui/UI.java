package com.lorrotor.tests.ui;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Drives the workbench's widgets as a user would: finds them by type and text, clicks, and answers
 * the dialogs a step opens.
 */
public class UI {

	/**
	 * Runs the event loop until the condition holds.
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
			if (!display.readAndDispatch()) display.sleep();
		}
	}

	/**
	 * Runs the event loop until no job runs any more.
	 */
	public static void waitForJobs() {
		waitUntil("the jobs", () -> Job.getJobManager().isIdle());
	}

	/**
	 * Lets the dialog with this title, once it opens, be answered by the action. Call it before the
	 * step that opens the dialog; the dialog's own event loop runs the action.
	 */
	public static void whenShellOpens(String title, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && titled(shell, title)) {
						action.accept(shell);
						return;
					}
				}
				display.timerExec(200, this);
			}
		});
	}

	/**
	 * @return the shell with this title, once it is open
	 */
	public static Shell shell(String title) {
		Shell[] result = new Shell[1];
		waitUntil("the window " + title, () -> {
			for (Shell shell : Display.getCurrent().getShells()) {
				if (shell.isVisible() && titled(shell, title)) result[0] = shell;
			}
			return result[0] != null;
		});
		return result[0];
	}

	/**
	 * @return whether the window or, for a dialog with a title area, its title area has this title
	 */
	private static boolean titled(Shell shell, String title) {
		return title.equals(shell.getText()) || shell.getData() instanceof TitleAreaDialog && all(shell, Label.class).stream().anyMatch(label -> title.equals(label.getText()));
	}

	/**
	 * @return the controls of this type below the parent, in the order they were made
	 */
	public static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Control each : parent.getChildren()) {
			if (type.isInstance(each)) result.add(type.cast(each));
			if (each instanceof Composite) result.addAll(all((Composite) each, type));
		}
		return result;
	}

	/**
	 * Makes the shell the active one, as the window manager does when the user returns to it.
	 */
	public static void activate(Shell shell) {
		shell.forceActive();
		notify(shell, SWT.Activate);
		waitUntil("the window " + shell.getText() + " to be active", () -> shell.getDisplay().getActiveShell() == shell);
	}

	public static Button button(Composite parent, String text) {
		for (Button each : all(parent, Button.class)) {
			if (text.equals(each.getText().replace("&", ""))) return each;
		}
		throw new AssertionError("No button " + text);
	}

	/**
	 * Selects a button (check boxes and radio buttons change their state first) as a click does.
	 */
	public static void click(Button button) {
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO | SWT.TOGGLE)) != 0) button.setSelection(!button.getSelection());
		notify(button, SWT.Selection);
	}

	public static void notify(Widget widget, int type) {
		Event event = new Event();
		event.widget = widget;
		widget.notifyListeners(type, event);
	}
}
