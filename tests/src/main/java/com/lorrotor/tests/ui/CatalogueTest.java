/*
 * Drives the ComponentsView catalogue through the helpers in BaseViews and checks the set of
 * component ids in the operation manager's plan. Before each test the schedule is cleared and
 * slice 4.30.0.20231201 of the place eclipse is chosen. After each test the schedule is cleared
 * again and three MEDIUM_ preferences return to their defaults, so that one test's filters do not
 * shape the next test's tree. Components reach the plan through the Add button, the context menu,
 * a double-click, and a drag onto the installation view.
 */
package com.lorrotor.tests.ui;

import static com.lorrotor.tests.ui.BaseViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIPlugin;

/**
 * The catalogue (ComponentsView): categories, labels, the secondary filter and adding to the plan.
 */
class CatalogueTest {

	/**
	 * The view ids are the shared VIEWS prefix plus the class path inside it.
	 */
	static final String COMPONENTS = VIEWS + "components.ComponentsView";
	static final String INSTALLATION = VIEWS + "template.EditInstallationView";

	@BeforeEach
	void slice430() throws Exception {
		YimPlugin.getOperationManager().clearSchedule();
		slice("4.30.0.20231201");
	}

	@AfterEach
	void clear() {
		YimPlugin.getOperationManager().clearSchedule();
		UIPlugin.getDefault().getPreferenceStore().setToDefault("MEDIUM_SHOW_FEATURE_ID");
		UIPlugin.getDefault().getPreferenceStore().setToDefault("MEDIUM_HIDE_SECONDARY");
		UIPlugin.getDefault().getPreferenceStore().setToDefault("MEDIUM_HIDE_INSTALLED");
	}

	@Test
	void addsTheComponentsOfAManagedProfile() throws Exception {
		IViewPart view = show(COMPONENTS);
		Tree tree = viewer(view).getTree();
		// Selecting the managed profile "Java IDE" and adding it puts its two components into the
		// plan.
		click(item(tree, "Managed Profiles", "Java IDE"), false);
		UI.click(UI.button(composite(view), "Add Selection to Installation"));
		// The plan changes through jobs and posted runnables, so settle waits for both before the
		// plan is read.
		settle();
		assertEquals(Set.of("org.eclipse.platform.ide", "com.lorrotor.demo.jdt.feature.group"), plan());
	}

	@Test
	void keepsTheCategoriesOpenAndMarksTheComponentsThePlanHolds() throws Exception {
		Tree tree = viewer(show(COMPONENTS)).getTree();
		// The item is kept so the test can check that the refresh after the add does not dispose
		// it.
		TreeItem jdt = item(tree, "Development", "Java Development Tools");
		click(jdt, false);
		choose(tree.getMenu(), "Add to Installation");
		settle();
		assertEquals(Set.of("com.lorrotor.demo.jdt.feature.group"), plan());
		assertFalse(jdt.isDisposed(), "the refresh keeps the expanded category");
		// A bold first column marks a component that the plan holds.
		assertEquals(SWT.BOLD, jdt.getFont(0).getFontData()[0].getStyle());
		assertTrue(jdt.getImage(0).toString().contains("installedfeature"), jdt.getImage(0).toString());

		UIPlugin.getDefault().getPreferenceStore().setValue("MEDIUM_HIDE_INSTALLED", true);
		// With MEDIUM_HIDE_INSTALLED set, "Java Development Tools" disappears from Development and
		// its three siblings stay.
		assertEquals(List.of("Code Quality", "Workspace Provisioning", "Git Team Provider"), children(tree, "Development"), "Hide Installed hides only what the plan holds");
	}

	@Test
	void browsesTheCatalogueAndAddsComponentsByButtonDoubleClickAndDrop() throws Exception {
		IViewPart view = show(COMPONENTS);
		Tree tree = viewer(view).getTree();
		click(item(tree, "Development"), false);
		assertEquals(List.of("Managed Profiles", "Development", "Platform"), texts(tree.getItems()));
		// The menu's Expand opens nested levels too, so "Code Quality" is expanded as well.
		choose(tree.getMenu(), "Expand");
		assertTrue(item(tree, "Development").getExpanded() && item(tree, "Development", "Code Quality").getExpanded(), "all levels");
		assertEquals(List.of("Code Quality", "Workspace Provisioning", "Git Team Provider", "Java Development Tools"), children(tree, "Development"));
		assertEquals(List.of("Checkstyle", "SonarLint"), children(tree, "Development", "Code Quality"), "the sources are hidden");

		// The tool's state is set to unchecked before the press, so the action reads "off" and
		// shows the secondary features.
		tool(view, "Hide secondary features").setSelection(false);
		press(view, "Hide secondary features");
		assertEquals(List.of("Checkstyle", "Checkstyle Sources", "SonarLint"), children(tree, "Development", "Code Quality"));

		Menu labels = viewMenu(view, "Labels");
		MenuItem names = labels.getItems()[0], ids = labels.getItems()[1];
		// Both label entries change state and each gets its Selection event, so the view shows ids
		// in place of names.
		names.setSelection(false);
		ids.setSelection(true);
		UI.notify(names, SWT.Selection);
		UI.notify(ids, SWT.Selection);
		// viewMenu builds a new menu on every call, so this one is disposed.
		labels.dispose();
		assertTrue(children(tree, "Development").contains("com.lorrotor.demo.jdt.feature.group"));

		Button add = UI.button(composite(view), "Add Selection to Installation");
		click(item(tree, "Development", "com.lorrotor.demo.jdt.feature.group"), false);
		assertTrue(add.isEnabled());
		UI.click(add);
		settle();
		assertEquals(Set.of("com.lorrotor.demo.jdt.feature.group"), plan());

		// A double-click adds the component and also activates the installation view.
		click(item(tree, "Development", "com.lorrotor.demo.git.feature.group"), true);
		settle();
		assertEquals(Set.of("com.lorrotor.demo.jdt.feature.group", "com.lorrotor.demo.git.feature.group"), plan());
		IViewPart installation = page().findView(INSTALLATION);
		assertEquals(installation, page().getActivePart(), "the double-click shows the plan");

		// The catalogue is made active again, and its shell is activated before the drag.
		page().activate(view);
		click(item(tree, "Development", "Code Quality", "com.lorrotor.demo.sonar.feature.group"), false);
		UI.activate(tree.getShell());
		// The selected SonarLint component is dragged from the tree onto the installation view's
		// visible drop target.
		dragAndDrop(tree, dropTarget(installation));
		settle();
		assertEquals(Set.of("com.lorrotor.demo.jdt.feature.group", "com.lorrotor.demo.git.feature.group", "com.lorrotor.demo.sonar.feature.group"), plan());
	}
}
