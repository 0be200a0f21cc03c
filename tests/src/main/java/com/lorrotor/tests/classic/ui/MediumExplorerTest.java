/*
 * Drives the Medium Explorer view through its tree and view menu, and checks the rows it shows and
 * the features it puts on the schedule. Each test starts with the medium in use and every node
 * expanded. The after-step puts the five display settings back to their defaults and reopens the
 * view, so the next test starts from them. Expected row strings carry one leading space per level
 * of depth in the tree. scheduled() turns the operation manager's scheduled objects into feature
 * IDs, so the double-click and drag tests can compare sets regardless of order.
 */
package com.lorrotor.tests.classic.ui;

import static com.lorrotor.tests.classic.ui.ClassicViews.assertRows;
import static com.lorrotor.tests.classic.ui.ClassicViews.choose;
import static com.lorrotor.tests.classic.ui.ClassicViews.click;
import static com.lorrotor.tests.classic.ui.ClassicViews.control;
import static com.lorrotor.tests.ui.BaseViews.dragAndDrop;
import static com.lorrotor.tests.classic.ui.ClassicViews.find;
import static com.lorrotor.tests.classic.ui.ClassicViews.item;
import static com.lorrotor.tests.classic.ui.ClassicViews.press;
import static com.lorrotor.tests.classic.ui.ClassicViews.rows;
import static com.lorrotor.tests.ui.BaseViews.viewMenu;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.update.core.IFeatureReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.views.medium.MediumExplorer;
import com.lorrotor.yim.ui.views.operations.ScheduleView;

/**
 * The Medium Explorer: the medium's groups and the unmanaged group, its structures, labels and
 * filters, and what a double-click or a drag adds to the schedule.
 */
public class MediumExplorerTest {

	/**
	 * The explorer opened for the current test; reset hides this instance before opening a new
	 * one.
	 */
	private MediumExplorer view;

	private Tree tree;

	@BeforeEach
	public void open() throws Exception {
		// Selects the medium before the view is looked up, so the tree is filled from the medium's
		// groups.
		ClassicUI.useMedium();
		view = ClassicUI.view(MediumExplorer.class);
		tree = control(view, Tree.class);
		// Expands every node so assertRows also sees the features under each group, not only the
		// top rows.
		press(view, "Expand All");
	}

	/**
	 * Puts back the settings and opens the view anew, as it reads some only when it opens.
	 */
	@AfterEach
	public void reset() throws Exception {
		ClassicUI.reset();
		// One key per display option the tests toggle: the flat structure, feature-ID labels and
		// the three filters.
		for (String key : new String[] { "MEDIUM_SHOW_FLAT_VIEW", "MEDIUM_SHOW_FEATURE_ID", "MEDIUM_SHOW_UPDATES_ONLY", "MEDIUM_HIDE_INSTALLED", "MEDIUM_HIDE_SECONDARY" }) {
			ClassicUI.uiPrefs().setToDefault(key);
		}
		// Hiding the view and asking for it again makes a new instance that reads the defaults
		// just restored.
		ClassicUI.page().hideView(view);
		ClassicUI.view(MediumExplorer.class);
	}

	@Test
	public void groupsStructuresAndLabels() throws Exception {
		// the unmanaged group holds the feature no group lists; secondary features are hidden
		assertRows(List.of("Java Development", " Commercial Add-ons", "  Java Profiler", " Eclipse Java Development Tools", " Java Code Tools", "Base", " Text Editor Tools", "Unmanaged Features", " Unlisted Utilities"), tree);
		// Flat drops the groups and lists each of the five features once, in label order. Feature
		// IDs then swaps names for IDs, and the rows are sorted again by ID.
		choose(viewMenu(view, "Structure"), "Flat");
		assertRows(List.of("Eclipse Java Development Tools", "Java Code Tools", "Java Profiler", "Text Editor Tools", "Unlisted Utilities"), tree);
		choose(viewMenu(view, "Labels"), "Feature IDs");
		assertRows(List.of("com.lorrotor.example.editor", "com.lorrotor.example.jdt.tools", "com.lorrotor.example.profiler", "com.lorrotor.example.unlisted", "org.eclipse.jdt"), tree);
	}

	@Test
	public void filters() throws Exception {
		// Sets a target so the explorer can compare features with what is installed there, which
		// the installed and update filters use.
		OperationManager.getInstance().setTargetSite(ClassicUI.target());
		press(view, "Hide installed features");
		// Expands again so the rows checked below include the children left under the new filter.
		press(view, "Expand All");
		// the target holds the editor, so Base shows nothing and goes
		assertRows(List.of("Java Development", " Commercial Add-ons", "  Java Profiler", " Eclipse Java Development Tools", " Java Code Tools", "Unmanaged Features", " Unlisted Utilities"), tree);
		// Each filter button is pressed a second time to turn it back off, so the filters never
		// combine.
		press(view, "Hide installed features");
		press(view, "Show only features that have updates");
		// the medium has a newer editor
		assertRows(List.of("Base", " Text Editor Tools"), tree);
		press(view, "Show only features that have updates");
		// Secondary features are hidden by default, so this press shows them again and the tools'
		// source feature appears.
		press(view, "Hide secondary features");
		press(view, "Expand All");
		assertTrue(rows(tree).contains(" Java Code Tools Source"), rows(tree).toString());
	}

	@Test
	public void doubleClickSchedulesWithDependencies() {
		OperationManager.getInstance().setTargetSite(ClassicUI.target());
		// Registered before the double-click, so the Add to Schedule dialog that the double-click
		// opens is answered with OK.
		UI.whenShellOpens("Add to Schedule", shell -> UI.click(UI.button(shell, "OK")));
		// The double-click schedules the feature along with its source feature and the JDT feature
		// it depends on, then activates the Schedule view.
		click(item(tree, "Java Code Tools"), true);
		assertEquals(Set.of("com.lorrotor.example.jdt.tools", "com.lorrotor.example.jdt.tools.source", "org.eclipse.jdt"), scheduled());
		assertTrue(ClassicUI.page().getActivePart() instanceof ScheduleView);
	}

	@Test
	public void dragSchedulesTheGroupsFeatures() throws Exception {
		OperationManager.getInstance().setTargetSite(ClassicUI.target());
		// The Schedule view's drop target is the control that carries SWT's drop-target key in its
		// data.
		Control schedule = find(ClassicUI.view(ScheduleView.class), Control.class, each -> each.getData(DND.DROP_TARGET_KEY) != null);
		// the unmanaged group is not scheduled as a whole
		click(item(tree, "Unmanaged Features"), false);
		dragAndDrop(tree, schedule);
		assertEquals(Set.of(), scheduled());
		// the uncontained profiler stays out without a subscription
		click(item(tree, "Java Development"), false);
		dragAndDrop(tree, schedule);
		assertEquals(Set.of("org.eclipse.jdt", "com.lorrotor.example.jdt.tools", "com.lorrotor.example.jdt.tools.source"), scheduled());
	}

	private static Set<String> scheduled() {
		// Casts each scheduled object to a feature reference. The set ignores order and
		// duplicates.
		return Stream.of(OperationManager.getInstance().getScheduledObjects()).map(each -> ModelUtil.getFeatureId((IFeatureReference) each)).collect(Collectors.toSet());
	}
}
