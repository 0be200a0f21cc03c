/*
 * Drives the schedule view through its toolbar, view menu and confirmation dialogs, and checks the
 * result as the sorted set of feature ids that OperationManager holds as scheduled. Most tests
 * first set the medium and the target with useMediumAndTarget, then select features in a view and
 * click a schedule bar item found by its tool tip. A dialog's answer is registered with answer or
 * UI.whenShellOpens before the click that opens it, so the handler is in place when the shell
 * appears. The helpers reach widgets through a view's selection provider tree and its parent
 * composites.
 */
package com.lorrotor.tests.classic.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.update.core.IFeatureReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.algs.AlgsManager;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.views.medium.MediumExplorer;
import com.lorrotor.yim.ui.views.operations.ScheduleView;
import com.lorrotor.yim.ui.views.scenario.ScenarioView;

/**
 * The schedule of the classic install manager: its bar, its two structures, the automatic
 * selection and the rule for features that need a subscription.
 */
public class ScheduleViewTest {

	/**
	 * Feature ids as the medium lists them; SOURCE is built from TOOLS, giving
	 * "com.lorrotor.example.jdt.tools.source".
	 */
	static final String JDT = "org.eclipse.jdt", TOOLS = "com.lorrotor.example.jdt.tools", SOURCE = TOOLS + ".source",
			EDITOR = "com.lorrotor.example.editor", PROFILER = "com.lorrotor.example.profiler";

	@AfterEach
	public void reset() {
		// Runs after every test, so each test starts from the state ClassicUI.reset restores
		// rather than from what the previous test scheduled.
		ClassicUI.reset();
	}

	@Test
	public void addRemoveWithDependentsAndClear() throws Exception {
		useMediumAndTarget();
		select(ClassicUI.view(MediumExplorer.class), ref(TOOLS));
		// Adding the tools asks for confirmation and lists only the features added along with the
		// selection, one per line, each ending in a newline: JDT and the tools' source.
		String[] asked = answer("Add to Schedule");
		bar("Add to the schedule");
		assertEquals("Eclipse Java Development Tools\nJava Code Tools Source\n", asked[0]);
		assertEquals(Set.of(JDT, TOOLS, SOURCE), scheduled());
		// Removing JDT also removes the tools that need it, so the dialog lists just the tools and
		// only SOURCE stays scheduled.
		select(ClassicUI.view(ScheduleView.class), ref(JDT));
		asked = answer("Remove from Schedule");
		bar("Remove from the schedule");
		assertEquals("Java Code Tools\n", asked[0]);
		assertEquals(Set.of(SOURCE), scheduled());
		// No answer is registered here, and the assertion after it checks that the schedule ends
		// up empty.
		bar("Remove all from the schedule");
		assertEquals(Set.of(), scheduled());
	}

	@Test
	public void addAllAsksWhichVisibleViewToUse() throws Exception {
		useMediumAndTarget();
		// the scenarios beside the info view, the Medium Explorer on the left: both visible
		MWindow window = ClassicUI.window().getService(MWindow.class);
		EModelService models = ClassicUI.window().getService(EModelService.class);
		// The placeholder of the info view gives the stack into which the scenario view is moved,
		// so the scenarios and the Medium Explorer are both visible at once.
		MPlaceholder info = models.findElements(window, "com.lorrotor.yim.ui.views.InfoView", MPlaceholder.class, null).get(0);
		models.move(models.findElements(window, ScenarioView.class.getName(), MPlaceholder.class, null).get(0), info.getParent());
		ClassicUI.view(ScenarioView.class);
		ClassicUI.view(MediumExplorer.class);
		// The finally block resets the perspective, undoing the moved placeholder for later tests.
		try {
			List<String> choices = new ArrayList<>();
			UI.whenShellOpens("Add All", shell -> {
				for (Button each : UI.all(shell, Button.class)) {
					// Only radio buttons are offered choices; their mnemonic ampersands are
					// removed so the texts compare with plain strings.
					if ((each.getStyle() & SWT.RADIO) != 0) choices.add(each.getText().replace("&", ""));
				}
				UI.click(UI.button(shell, "The features of the scenarios"));
				UI.click(UI.button(shell, "OK"));
			});
			// The Add to Schedule confirmation follows the Add All choice, so both handlers are
			// registered before the bar click.
			answer("Add to Schedule");
			bar("Add all to the schedule");
			assertEquals(List.of("The features shown in the Medium Explorer", "The features of the scenarios"), choices);
			// The scenarios contribute EDITOR on top of JDT, the tools and their source.
			assertEquals(Set.of(JDT, TOOLS, SOURCE, EDITOR), scheduled());
		} finally {
			ClassicUI.page().resetPerspective();
		}
	}

	/**
	 * Without Sources the tools need JDT only, and the dependencies structure shows them below it;
	 * the checkboxes of every automatic selection block follow the selector, also after a block
	 * was closed.
	 */
	@Test
	public void autoSelectionAndDependencies() throws Exception {
		useMediumAndTarget();
		// Hiding the scenario view closes its automatic selection block, and reopening it builds a
		// new block that must still follow the selector.
		ClassicUI.page().hideView(ClassicUI.view(ScenarioView.class));
		IViewPart scenarios = ClassicUI.view(ScenarioView.class);
		MediumExplorer explorer = ClassicUI.view(MediumExplorer.class);
		ScheduleView schedule = (ScheduleView) ClassicUI.page().findView(ScheduleView.class.getName());
		// The Dependencies item is looked up in the view menu and its submenus by its text.
		IAction dependencies = action(schedule.getViewSite().getActionBars().getMenuManager(), "Dependencies");
		try {
			// Unchecking Sources in the explorer turns off the "source" auto selector, and the
			// reopened scenario view's checkbox shows the same state.
			UI.click(checkbox(explorer, "Sources"));
			assertFalse(AlgsManager.getInstance().getAutoSelector("source").isEnabled());
			assertFalse(checkbox(scenarios, "Sources").getSelection());
			// The check state is set before run, as a menu click would do, so the view reads
			// Dependencies as on when the action runs.
			dependencies.setChecked(true);
			dependencies.run();
			String[] asked = answer("Add to Schedule");
			// A default selection on the explorer's tree adds the tools to the schedule; with
			// source selection off, the dialog lists JDT alone.
			UI.notify(select(explorer, ref(TOOLS)).getControl(), SWT.DefaultSelection);
			assertEquals("Eclipse Java Development Tools\n", asked[0]);
			assertEquals(Set.of(JDT, TOOLS), scheduled());
			TreeViewer viewer = (TreeViewer) schedule.getSite().getSelectionProvider();
			// Waits because the tree is refreshed after scheduling: in the dependencies structure,
			// JDT is the single root, shown expanded, with the tools as its first child.
			UI.waitUntil("the tools below JDT", () -> viewer.getTree().getItemCount() == 1 && viewer.getTree().getItem(0).getExpanded()
					&& "Java Code Tools".equals(viewer.getTree().getItem(0).getItem(0).getText()));
			assertEquals("Eclipse Java Development Tools", viewer.getTree().getItem(0).getText());
			IAction distribution = action(schedule.getViewSite().getActionBars().getMenuManager(), "Distribution");
			distribution.setChecked(true);
			distribution.run();
			// In the distribution structure the first root becomes the group name instead of a
			// feature.
			UI.waitUntil("the group", () -> "Java Development".equals(viewer.getTree().getItem(0).getText()));
		} finally {
			// Restores the auto selector, its stored core preference and the schedule's structure
			// preference, which this test changed.
			AlgsManager.getInstance().getAutoSelector("source").setEnabled(true);
			YimPlugin.getDefault().getPluginPreferences().setToDefault("AutoSelector_source");
			ClassicUI.uiPrefs().setToDefault("SCHEDULE_SHOW_DEPENDS");
		}
	}

	/**
	 * Without subscription data the profiler (contained="false") is dropped when scheduled; the
	 * included distribution shows the download size.
	 */
	@Test
	public void uncontainedFeatureNeedsASubscription() throws Exception {
		OperationManager.getInstance().setTargetSite(ClassicUI.target());
		select(ClassicUI.view(MediumExplorer.class), ref(PROFILER));
		// With no subscription preferences set, the profiler is dropped when added, so nothing is
		// scheduled.
		bar("Add to the schedule");
		assertEquals(Set.of(), scheduled());
		Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
		prefs.setValue("SUBSCRIPTION_USER", "user@example.com");
		prefs.setValue("SUBSCRIPTION_PASSWORD_ENC", "secret");
		bar("Add to the schedule");
		assertEquals(Set.of(PROFILER), scheduled());
		// The size text is the second Label below the tree's parent; the index depends on the
		// order of the labels in that composite.
		Label size = UI.all(((TreeViewer) ClassicUI.view(ScheduleView.class).getSite().getSelectionProvider()).getTree().getParent(), Label.class).get(1);
		assertEquals("Download size: 0 kB", size.getText());
	}

	static void useMediumAndTarget() {
		ClassicUI.useMedium();
		// Setting the target must return an OK status, or the test stops here.
		assertTrue(OperationManager.getInstance().setTargetSite(ClassicUI.target()).isOK());
	}

	static IFeatureReference ref(String id) {
		return ModelUtil.getFeatureRefFromMedium(id);
	}

	static Set<String> scheduled() {
		// A TreeSet makes the comparison ignore order and duplicates; each scheduled object is
		// cast to a feature reference.
		Set<String> result = new TreeSet<>();
		for (Object each : OperationManager.getInstance().getScheduledObjects()) {
			result.add(ModelUtil.getFeatureId((IFeatureReference) each));
		}
		return result;
	}

	/**
	 * Selects the elements in the view's tree, which tells the window's selection service.
	 */
	static TreeViewer select(IViewPart view, Object... elements) {
		TreeViewer viewer = (TreeViewer) view.getSite().getSelectionProvider();
		// Reveal is true so the items are shown; the size check catches elements the viewer could
		// not find, since those are left out of the selection.
		viewer.setSelection(new StructuredSelection(elements), true);
		assertEquals(elements.length, viewer.getStructuredSelection().size());
		return viewer;
	}

	/**
	 * Answers the dialog with this title with OK once it opens.
	 *
	 * @return where the text it lists is put
	 */
	static String[] answer(String title) {
		// The one-element array lets the handler hand back the text; it holds null until the
		// dialog has opened and its first Text has been read.
		String[] result = new String[1];
		UI.whenShellOpens(title, shell -> {
			result[0] = UI.all(shell, Text.class).get(0).getText();
			UI.click(UI.button(shell, "OK"));
		});
		return result;
	}

	/**
	 * Clicks the schedule bar's item with this tool tip, once it is enabled.
	 */
	static void bar(String tip) {
		IViewPart view = ClassicUI.page().findView(ScheduleView.class.getName());
		// Searches every ToolBar under the tree's parent and clicks the first item whose tool tip
		// matches.
		for (ToolBar each : UI.all(((TreeViewer) view.getSite().getSelectionProvider()).getTree().getParent(), ToolBar.class)) {
			for (ToolItem item : each.getItems()) {
				if (tip.equals(item.getToolTipText())) {
					// The item may become enabled only after the view has processed the new
					// selection, so the click waits for that.
					UI.waitUntil(tip, item::isEnabled);
					UI.notify(item, SWT.Selection);
					return;
				}
			}
		}
		fail("No item " + tip);
	}

	static Button checkbox(IViewPart view, String text) {
		// The checkbox is looked for two composites above the tree control, in the block that
		// holds the view's checkboxes.
		return UI.button(((TreeViewer) view.getSite().getSelectionProvider()).getControl().getParent().getParent(), text);
	}

	/**
	 * @return the action of the item with this text, in the manager or its sub menus
	 */
	static IAction action(IContributionManager manager, String text) {
		for (IContributionItem each : manager.getItems()) {
			// Compares texts with mnemonic ampersands removed, then searches submenus depth first;
			// returns null when nothing matches.
			if (each instanceof ActionContributionItem && text.equals(((ActionContributionItem) each).getAction().getText().replace("&", ""))) {
				return ((ActionContributionItem) each).getAction();
			}
			if (each instanceof IMenuManager) {
				IAction result = action((IMenuManager) each, text);
				if (result != null) return result;
			}
		}
		return null;
	}

	/**
	 * Selects the item with this text of the control's context menu.
	 */
	static void menu(Control control, String text) {
		Menu menu = control.getMenu();
		// The Show event makes the menu fill in its items before they are read, and Hide is sent
		// after the chosen item runs.
		UI.notify(menu, SWT.Show);
		for (MenuItem each : menu.getItems()) {
			if (text.equals(each.getText().replace("&", ""))) {
				UI.notify(each, SWT.Selection);
				UI.notify(menu, SWT.Hide);
				return;
			}
		}
		fail("No menu item " + text);
	}
}
