/*
 * Checks the Info view by selecting a feature in the Medium Explorer tree and reading the view's
 * widgets. It covers the text fields and description link, the notice whose link opens Preferences
 * to allow server communication, and a purchase block whose visibility follows the subscription
 * preferences, the selected feature and the medium. choose() expands the whole tree and sends a
 * single click, and the Info view follows that selection. After each test reset() restores the
 * shared settings and settles the pending events.
 */
package com.lorrotor.tests.classic.ui;

import static com.lorrotor.tests.classic.ui.ClassicViews.click;
import static com.lorrotor.tests.ui.BaseViews.composite;
import static com.lorrotor.tests.classic.ui.ClassicViews.control;
import static com.lorrotor.tests.classic.ui.ClassicViews.find;
import static com.lorrotor.tests.classic.ui.ClassicViews.item;
import static com.lorrotor.tests.classic.ui.ClassicViews.settle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.views.InfoView;
import com.lorrotor.yim.ui.views.medium.MediumExplorer;

/**
 * The Info view: what it tells of the feature chosen elsewhere, its notice while the server may not
 * be reached, and its purchase block.
 */
public class InfoViewTest {

	@AfterEach
	public void reset() {
		ClassicUI.reset();
		// Lets the jobs and posted events triggered by reset run before the next test.
		settle();
	}

	@Test
	public void featureDetails() throws Exception {
		// Switches to the medium so that the feature chosen below comes from it.
		ClassicUI.useMedium();
		choose("Java Code Tools");
		// The texts are listed in widget order; only the first four are asserted.
		List<String> texts = UI.all(composite(info()), Text.class).stream().map(Text::getText).toList();
		assertEquals(List.of("Java Code Tools", "Lorrotor", "com.lorrotor.example.jdt.tools", "1.1.0"), texts.subList(0, 4));
		assertEquals("Code metrics and templates for the Java editor.", description().getText());
	}

	@Test
	public void networkNoticeAndItsLink() throws Exception {
		// Runs on the included distribution, without useMedium.
		choose("Java Code Tools");
		// Kept before the preference changes so that its later disposal can be checked.
		Label notice = find(info(), Label.class, each -> each.getText().startsWith("Briefings are not available"));
		UI.whenShellOpens("Preferences", shell -> {
			UI.click(UI.button(shell, "Allow the Install Manager to communicate with the Lorrotor server"));
			UI.click(UI.button(shell, "Apply and Close"));
		});
		// the click on the link activates the view
		ClassicUI.page().activate(info());
		// The Link's text includes its <a> markup, so the match uses it literally.
		UI.notify(find(info(), Link.class, each -> each.getText().equals("<a>Allow communication with the server</a>")), SWT.Selection);
		assertTrue(prefs().getBoolean("NETWORK_COMMUNICATION_PERMITTED"));
		// The notice goes only after the view has handled the change, so the events are settled
		// first.
		settle();
		assertTrue(notice.isDisposed());
		assertEquals("Code metrics and templates for the Java editor. <a>Get the briefing</a>", description().getText());
	}

	@Test
	public void purchaseBlockWithoutSubscription() throws Exception {
		// the included distribution in the end-user UI
		choose("Java Code Tools");
		Control block = find(info(), Control.class, each -> "Buy a Lorrotor subscription in the web browser".equals(each.getToolTipText())).getParent();
		assertTrue(block.isVisible());
		// Setting user and password hides the block at once, without a reselection.
		prefs().setValue("SUBSCRIPTION_USER", "user@example.com");
		prefs().setValue("SUBSCRIPTION_PASSWORD_ENC", "secret");
		assertFalse(block.isVisible());
		ClassicUI.reset();
		// Reset clears both values, and the block shows again.
		assertTrue(block.isVisible());
		choose("Java Development");
		assertFalse(block.isVisible());
		ClassicUI.useMedium();
		choose("Java Code Tools");
		assertFalse(block.isVisible());
	}

	/**
	 * Selects the element in the Medium Explorer.
	 */
	private static void choose(String text) throws Exception {
		// view() shows the view, opening it if needed, and returns it.
		MediumExplorer explorer = ClassicUI.view(MediumExplorer.class);
		// Expanding all first creates the nested items, so that item() can find them.
		ClassicViews.press(explorer, "Expand All");
		click(item(control(explorer, Tree.class), text), false);
	}

	private static InfoView info() {
		// Returns null if the view is not open; the callers rely on choose() having selected into
		// an open view.
		return (InfoView) ClassicUI.page().findView(InfoView.class.getName());
	}

	private static Link description() {
		// The description is the view's first Link.
		return control(info(), Link.class);
	}

	private static Preferences prefs() {
		return YimPlugin.getDefault().getPluginPreferences();
	}
}
