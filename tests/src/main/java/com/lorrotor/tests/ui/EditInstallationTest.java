/*
 * Drives the Eclipse Installation view through EditInstallation. Each test builds a fresh one,
 * adds feature-group ids to the plan, then reads the plan tree, the buttons and the view's dirty
 * flag. The operation manager reached through EditInstallation.OMA holds the plan items and the
 * current slice, and the tests check that model against what the widgets show. Tests that change
 * the slice remember the starting slice and restore it in a finally block with a SetSlice job, so
 * later tests start on the same slice. Saved files go to the folder from EditInstallation.folder()
 * and are read back through SaveInstallationTest.read.
 */
package com.lorrotor.tests.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.LorrotorProfile.UpdateStrategy;
import com.lorrotor.tests.Servers;
import com.lorrotor.yim.ui.base.internal.actions.AddToSchedule;
import com.lorrotor.yim.ui.base.internal.jobs.SetSlice;

/**
 * The plan and the update strategy of the Eclipse Installation view.
 */
class EditInstallationTest {

	/**
	 * Target folder for the .lorrotor files written by the save tests. JUnit Jupiter by default
	 * creates a new instance for each test method, so this is taken again for every test.
	 */
	private final File folder = EditInstallation.folder();

	@Test
	void showsTheChosenComponentsWithTheDependenciesThePlannerResolves() throws Exception {
		EditInstallation installation = new EditInstallation();
		installation.add("com.lorrotor.demo.git.feature.group");

		Tree plan = installation.plan();
		// The plan must reach two top items, the chosen component and the dependencies group,
		// before any item text is read.
		UI.waitUntil("the plan tree", () -> plan.isVisible() && plan.getItemCount() == 2);
		assertEquals("Git Team Provider", plan.getItem(0).getText());
		TreeItem dependencies = EditInstallation.item(plan.getItems(), "Automatically managed dependencies");
		// A default selection is sent on the dependencies node, as a user opening it would, before
		// its children are read.
		EditInstallation.select(plan, dependencies, SWT.DefaultSelection);
		// The dependencies are sorted so the check does not rest on the order in which the planner
		// lists them.
		assertEquals(List.of("Eclipse Platform", "Equinox Runtime", "Java Development Tools", "com.lorrotor.yim.feature.group"), EditInstallation.texts(dependencies.getItems()).stream().sorted().toList());
		// One chosen component is enough to enable both Save and Launch... and to mark the view
		// dirty.
		assertTrue(UI.button(installation.part, "Save").isEnabled() && UI.button(installation.part, "Launch...").isEnabled());
		assertTrue(installation.view.isDirty());
	}

	@Test
	void removesComponentsThroughTheContextMenuUntilThePlanIsEmpty() throws Exception {
		EditInstallation installation = new EditInstallation();
		installation.add("com.lorrotor.demo.git.feature.group", "com.lorrotor.demo.jdt.feature.group");
		Tree plan = installation.plan();

		EditInstallation.select(plan, EditInstallation.item(plan.getItems(), "Git Team Provider"), SWT.Selection);
		EditInstallation.menu(plan, "Remove");
		UI.waitForJobs();
		// The plan manager's count drops from two items to one. The test waits on the model and
		// then on jobs again so the tree has caught up before its texts are compared.
		UI.waitUntil("the removal", () -> EditInstallation.OMA.getPlanManager().getItems().length == 1);
		UI.waitForJobs();
		// The dependencies node stays last among the top items while at least one chosen component
		// remains.
		assertEquals(List.of("Java Development Tools", "Automatically managed dependencies"), EditInstallation.texts(plan.getItems()));

		EditInstallation.select(plan, EditInstallation.item(plan.getItems(), "Java Development Tools"), SWT.Selection);
		EditInstallation.menu(plan, "Remove");
		UI.waitForJobs();
		// Removing the last component hides the plan tree rather than showing it empty. The model
		// count is checked only after that.
		UI.waitUntil("the empty plan", () -> !plan.isVisible());
		assertEquals(0, EditInstallation.OMA.getPlanManager().getItems().length);
		// An empty plan leaves Save disabled.
		UI.waitUntil("the disabled buttons", () -> !UI.button(installation.part, "Save").isEnabled());
	}

	@Test
	void savesTheChosenUpdateStrategyAndSlice() throws Exception {
		// The slice in use before the test. The finally block restores it so the 4.30 slice chosen
		// below does not leak into other tests.
		ISlice before = EditInstallation.OMA.getSlice();
		EditInstallation installation = new EditInstallation();
		installation.add("com.lorrotor.demo.jdt.feature.group");
		installation.page("Update Strategy");
		// The saved profile later reports this radio choice as UpdateStrategy.CRITICAL.
		EditInstallation.choose(installation.part, "Stick to a service release");
		Tree slices = installation.slices();
		EditInstallation.select(slices, EditInstallation.item(slices.getItems(), "Eclipse 4.30.0"), SWT.Selection);
		try {
			// Selecting the slice row switches the operation manager's slice. Waiting on its id
			// makes sure the save below writes 4.30.0.20231201.
			UI.waitUntil("the slice 4.30", () -> "4.30.0.20231201".equals(EditInstallation.OMA.getSlice().getSliceID().getID()));
			BaseViews.settle();
			File file = new File(folder, "strategy.lorrotor");
			installation.saveAs(file);
			ILorrotorProfile saved = SaveInstallationTest.read(file);
			assertEquals(UpdateStrategy.CRITICAL, saved.getUpdateStrategy());
			assertEquals("4.30.0.20231201", saved.getSliceID().getID());
			// Saving to the file clears the dirty flag.
			assertFalse(installation.view.isDirty());
		} finally {
			new SetSlice("Set slice", before).perform();
		}
	}

	@Test
	void aProfileOfAnotherSliceAsksWhichSliceThePlanWorksOn() throws Exception {
		ISlice before = EditInstallation.OMA.getSlice();
		EditInstallation installation = new EditInstallation();
		// Starting on slice 4.31 means the managed-java profile, read from the userdata team
		// database, is of another slice, so adding it raises the slice question.
		BaseViews.slice("4.31.0.20240301");
		ILorrotorProfile java = Servers.newMonsoon().getTeamDB("userdata").getProfile("managed-java");
		try {
			// The radio label of the slice in use carries the suffix " (currently in use)".
			// Choosing it keeps 4.31.
			assertEquals("4.31.0.20240301", schedule(installation, java, "4.31.0.20240301 (currently in use)"), "the current slice kept");
			// Choosing the profile's own slice switches the operation manager to 4.30.0.20231201.
			assertEquals("4.30.0.20231201", schedule(installation, java, "4.30.0.20231201"));
			// After the switch, the plan holds the jdt feature in version 3.19.0, the profile's
			// component for the chosen slice.
			assertTrue(Stream.of(EditInstallation.OMA.getPlanManager().getItems()).anyMatch(each -> "com.lorrotor.demo.jdt.feature.group".equals(each.getId()) && "3.19.0".equals(each.getVersion().toString())), "the profile's components of the slice chosen");
			// The profile's slice is now the one in use. No handler is registered, so the add must
			// finish without a dialog.
			assertEquals("4.30.0.20231201", schedule(installation, java, null), "no question for a profile of the current slice");
			File file = new File(folder, "slice.lorrotor");
			installation.saveAs(file);
			// The file records the slice switched to, not the slice the test started on.
			assertEquals("4.30.0.20231201", SaveInstallationTest.read(file).getSliceID().getID());
		} finally {
			new SetSlice("Set slice", before).perform();
		}
	}

	/**
	 * Adds the profile as the catalogue does and answers the question for a slice with this radio
	 * button, if one is given.
	 * 
	 * @return the slice the operation manager works on then
	 */
	private static String schedule(EditInstallation installation, ILorrotorProfile profile, String answer) {
		// A null answer registers no handler; it is used for the case where no question is
		// expected.
		if (answer != null) {
			// The handler is registered before run(), so it is in place when the dialog opens
			// during the action. It picks the answer radio, then confirms with Select.
			UI.whenShellOpens("Select repository release", shell -> {
				UI.click(UI.button(shell, answer));
				UI.click(UI.button(shell, "Select"));
			});
		}
		// The action gets the view's shell as the parent for its dialogs and is run directly
		// rather than through a menu.
		new AddToSchedule(new ILorrotorProfile[] { profile }, installation.view.getSite().getShell()).run();
		BaseViews.settle();
		// Read after settling, so the id reflects any slice switch the answer caused.
		return EditInstallation.OMA.getSlice().getSliceID().getID();
	}
}
