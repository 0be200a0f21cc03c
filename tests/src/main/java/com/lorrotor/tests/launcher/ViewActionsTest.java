/*
 * The tests check three actions found by class name through Launcher.viewAction: export in the
 * Profiles view, and hide installed and show updates only in the Components view. exportOf
 * flattens the Profiles tree, selects the named profile, and returns the export action after
 * checking that it is enabled. Each export hands the target path to Launcher.whenFileDialogOpens
 * before running, and the result is checked by reading the file back through LocalProfileFactory.
 */
package com.lorrotor.tests.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.Servers;
import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.ui.base.UIPlugin;

/**
 * The actions com.lorrotor.yim.ui.rcp adds to the menus of the Profiles and Components views: export, hide installed, updates only.
 */
class ViewActionsTest {

	/**
	 * The export action's class name, passed to Launcher.viewAction as the id to look up.
	 */
	private static final String EXPORT = "com.lorrotor.yim.ui.rcp.internal.actions.ExportProfilesAction";

	@Test
	void exportWritesTheSelectedProfileToTheFileChosen() throws Exception {
		IAction export = exportOf("Git Starter");
		File file = new File(Files.createTempDirectory("export").toFile(), "starter.lorrotor");
		// The path is registered before runWithEvent, so it is ready when the action asks where to
		// export.
		Launcher.whenFileDialogOpens(file.getPath());
		export.runWithEvent(new Event());

		assertEquals("Git Starter", LocalProfileFactory.read(file, Servers.newMonsoon()).getLorrotorProfile().getName());
	}

	@Test
	void anExistingFileIsOverwrittenOnlyWhenTheUserConfirms() throws Exception {
		IAction export = exportOf("Git Starter");
		File file = Launcher.write("existing", "old");
		// Cancel comes first so the old content can be checked while it must still be there. OK
		// then lets the export overwrite the file, which the assertion after the loop checks.
		for (String answer : new String[] { "Cancel", "OK" }) {
			Launcher.whenFileDialogOpens(file.getPath());
			// The answer handler is registered again each round, just before the action that opens
			// the confirmation.
			UI.whenShellOpens("Confirm File Overwrite", shell -> UI.click(UI.button(shell, answer)));
			export.runWithEvent(new Event());
			if (answer.equals("Cancel")) assertEquals("old", Files.readString(file.toPath()));
		}
		assertEquals("Git Starter", LocalProfileFactory.read(file, Servers.newMonsoon()).getLorrotorProfile().getName());
	}

	@Test
	void hideInstalledSetsItsPreferenceAndFiltersTheCatalogue() throws Exception {
		IViewPart view = Launcher.window().getActivePage().showView("com.lorrotor.yim.ui.base.internal.views.components.ComponentsView");
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		StructuredViewer viewer = (StructuredViewer) view.getSite().getSelectionProvider();
		// The loop expects the action to start unchecked. The first toggle turns the preference
		// and the filter on, and the second turns both off, leaving the view as it began.
		for (boolean on : new boolean[] { true, false }) {
			toggle(Launcher.viewAction(view, "com.lorrotor.yim.ui.rcp.internal.actions.HideInstalledAction"));
			assertEquals(on, store.getBoolean("MEDIUM_HIDE_INSTALLED"));
			// The filter is recognised by its simple class name, since its class is not imported
			// here.
			assertEquals(on, Arrays.stream(viewer.getFilters()).anyMatch(filter -> filter.getClass().getSimpleName().equals("HideInstalledFilter")));
		}
		// nothing reads Show Updates Only: the view's menu does not offer it
		assertNull(view.getViewSite().getActionBars().getMenuManager().find("com.lorrotor.yim.ui.rcp.internal.actions.ShowUpdatesOnlyAction"));
	}

	/**
	 * Clicks the check menu item: it turns the check mark over, then runs the action.
	 */
	private static void toggle(IAction action) {
		action.setChecked(!action.isChecked());
		action.runWithEvent(new Event());
	}

	/**
	 * @return the export action of the Profiles view, with the profile selected there
	 */
	private static IAction exportOf(String profile) throws Exception {
		IViewPart view = Launcher.window().getActivePage().showView("com.lorrotor.yim.ui.base.internal.views.scenario.ProfileView");
		TreeViewer viewer = (TreeViewer) view.getSite().getSelectionProvider();
		TreeItem[] item = new TreeItem[1];
		// expandAll runs on every poll because tree items can appear after the view opens, and
		// collapsed children would not be found.
		UI.waitUntil(profile, () -> {
			viewer.expandAll();
			item[0] = items(viewer.getTree().getItems()).stream().filter(each -> profile.equals(each.getText())).findFirst().orElse(null);
			return item[0] != null;
		});
		// setSelection alone sends no event. The explicit Selection event lets the view react to
		// the chosen profile before isEnabled is checked.
		viewer.getTree().setSelection(item[0]);
		Event event = new Event();
		event.item = item[0];
		viewer.getTree().notifyListeners(SWT.Selection, event);
		IAction result = Launcher.viewAction(view, EXPORT);
		assertTrue(result.isEnabled());
		return result;
	}

	private static List<TreeItem> items(TreeItem[] items) {
		// Flattens depth-first, each item before its descendants. For example, A holding B and C
		// gives A, B, C.
		return Arrays.stream(items).flatMap(each -> java.util.stream.Stream.concat(java.util.stream.Stream.of(each), items(each.getItems()).stream())).collect(Collectors.toList());
	}
}
