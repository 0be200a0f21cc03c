/*
 * Drives the Welcome and Inspector views of the classic UI through their SWT widgets, checking
 * what they show and where the Welcome links lead. Each test opens its views through ClassicUI,
 * and reset puts a preference and the UI back to their defaults afterwards. Before a link is
 * notified, the link test registers a handler with UI.whenShellOpens, so the dialog the link opens
 * is answered within that same notify call. The cancel and link helpers serve those handlers and
 * notifications.
 */
package com.lorrotor.tests.classic.ui;

import static com.lorrotor.tests.classic.ui.ClassicViews.assertRows;
import static com.lorrotor.tests.classic.ui.ClassicViews.click;
import static com.lorrotor.tests.ui.BaseViews.composite;
import static com.lorrotor.tests.classic.ui.ClassicViews.control;
import static com.lorrotor.tests.classic.ui.ClassicViews.find;
import static com.lorrotor.tests.classic.ui.ClassicViews.item;
import static com.lorrotor.tests.classic.ui.ClassicViews.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.ui.internal.views.WelcomeView;
import com.lorrotor.yim.ui.views.inspector.InspectorView;
import com.lorrotor.yim.ui.views.medium.MediumExplorer;

/**
 * The Welcome view of the end-user UI, as the first start shows it, and where its links lead; the
 * Inspector view, one of them: the target's features, and those the medium has newer versions of.
 */
public class WelcomeViewTest {

	@AfterEach
	public void reset() {
		// The Inspector test presses Show Updates Only, which may change the stored value under
		// this key, so it goes back to its default before ClassicUI resets the UI for the next
		// test.
		ClassicUI.uiPrefs().setToDefault("TARGET_SHOW_UPDATES_ONLY");
		ClassicUI.reset();
	}

	@Test
	public void endUserMessageAndLinks() throws Exception {
		// The Medium Explorer is opened before the listener is added, so only errors logged while
		// the Welcome view activates are collected.
		ClassicUI.view(MediumExplorer.class);
		// activating the view logs no error
		List<IStatus> errors = new ArrayList<>();
		// Only statuses of ERROR severity are kept; warnings and infos logged during activation do
		// not fail the test.
		ILogListener log = (status, plugin) -> {
			if (status.matches(IStatus.ERROR)) errors.add(status);
		};
		Platform.addLogListener(log);
		WelcomeView view;
		try {
			view = ClassicUI.view(WelcomeView.class);
		} finally {
			// Removing the listener in finally keeps it from collecting errors of later tests,
			// even when opening the view throws.
			Platform.removeLogListener(log);
		}
		assertEquals(List.of(), errors);
		// The labels and links are compared in the order UI.all returns them, so the expected
		// lists also pin down their order in the view.
		assertEquals(List.of("Welcome to Lorrotor", "Get started with one of these steps:"), UI.all(composite(view), Label.class).stream().map(Label::getText).toList());
		assertEquals(List.of("<a>Configure the proxy settings</a>", "<a>Enter your Lorrotor subscription</a>", "<a>Visit the Lorrotor home page</a>", "<a>Inspect the installation</a>", "<a>Switch to milestone builds</a>"), UI.all(composite(view), Link.class).stream().map(Link::getText).toList());
	}

	@Test
	public void linksOpenTheirPages() throws Exception {
		WelcomeView view = ClassicUI.view(WelcomeView.class);
		List<String> shown = new ArrayList<>();
		// Both proxy and subscription links open a shell titled Preferences, so cancel records the
		// text each page shows first to tell the two apart.
		UI.whenShellOpens("Preferences", shell -> cancel(shell, shown));
		UI.notify(link(view, "Configure the proxy settings"), SWT.Selection);
		UI.whenShellOpens("Preferences", shell -> cancel(shell, shown));
		UI.notify(link(view, "Enter your Lorrotor subscription"), SWT.Selection);
		// the milestone builds are asked for first
		UI.whenShellOpens("Milestone Builds", shell -> {
			shown.add(shell.getText());
			UI.click(UI.button(shell, "No"));
		});
		UI.notify(link(view, "Switch to milestone builds"), SWT.Selection);
		// Handlers append in the order the links were notified, so this list proves each link
		// opened its own dialog, in turn.
		assertEquals(List.of("Allow the Install Manager to communicate with the Lorrotor server", "Enter the details of your Lorrotor subscription.", "Milestone Builds"), shown);
		// Declining the milestone dialog must leave this preference false.
		assertFalse(YimPlugin.getDefault().getPluginPreferences().getBoolean("USE_MILESTONE_STREAM"));
		UI.notify(link(view, "Inspect the installation"), SWT.Selection);
		assertTrue(ClassicUI.page().getActivePart() instanceof InspectorView);
	}

	@Test
	public void inspectorShowsTheTargetsFeaturesAndUpdates() throws Exception {
		ClassicUI.useMedium();
		InspectorView view = ClassicUI.view(InspectorView.class);
		Tree tree = control(view, Tree.class);
		// The target site is set before the Features item is clicked, so the tree lists the
		// target's features.
		OperationManager.getInstance().setTargetSite(ClassicUI.target());
		click(item(tree, "Features"), true);
		// A leading space marks a child row, here one level under Features.
		assertRows(List.of("Features", " org.eclipse.platform", " Text Editor Tools"), tree);
		// the medium has a newer editor
		press(view, "Show Updates Only");
		// Only Text Editor Tools remains, because the medium has a newer version of it and not of
		// org.eclipse.platform.
		assertRows(List.of("Features", " Text Editor Tools"), tree);
	}

	/**
	 * Notes what the preference page shown asks for first (a check box or a label), and cancels.
	 */
	private static void cancel(Shell shell, List<String> shown) {
		for (Control each : UI.all(shell, Control.class)) {
			// Controls other than buttons and labels get an empty text, which never matches either
			// prefix.
			String text = each instanceof Button ? ((Button) each).getText() : each instanceof Label ? ((Label) each).getText() : "";
			// Only visible controls count, so text of pages that are not shown is skipped; replace
			// drops the mnemonic marker, turning "&Allow the Install Manager..." into "Allow the
			// Install Manager...".
			if (each.isVisible() && (text.startsWith("&Allow") || text.startsWith("Enter the details"))) shown.add(text.replace("&", ""));
		}
		UI.click(UI.button(shell, "Cancel"));
	}

	private static Link link(WelcomeView view, String text) {
		// A Link's text wraps its label in anchor tags, so "Inspect the installation" is matched
		// as "<a>Inspect the installation</a>".
		return find(view, Link.class, each -> each.getText().equals("<a>" + text + "</a>"));
	}
}
