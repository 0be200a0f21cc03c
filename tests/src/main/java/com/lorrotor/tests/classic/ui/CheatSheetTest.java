/*
 * Runs the six steps of the cheat sheet shown in the first window, in order, through their Action
 * objects. Each step is executed with one CheatSheetManager built on the view's content, and after
 * each step the test checks the perspective, the schedule, the explorer's selection, the views,
 * the search text, the saved scenario or the install wizard. The steps build on shared state: the
 * medium and target are set before the first step, and the feature scheduled by step two is what
 * step five saves. reset() removes any scenario the test saved and restores the settings through
 * ClassicUI.reset.
 */
package com.lorrotor.tests.classic.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.cheatsheets.data.Action;
import org.eclipse.ui.internal.cheatsheets.data.CheatSheet;
import org.eclipse.ui.internal.cheatsheets.data.Item;
import org.eclipse.ui.internal.cheatsheets.views.CheatSheetManager;
import org.eclipse.ui.internal.cheatsheets.views.CheatSheetView;
import org.eclipse.update.core.IFeatureReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.scenario.ScenarioManager;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.views.InfoView;
import com.lorrotor.yim.ui.views.medium.MediumExplorer;

/**
 * The "Don't Panic" cheat sheet, opened with the window: its steps run as the cheat sheet runs them
 * (each step's action from its plug-in, with the cheat sheet's manager), on the stand-in medium.
 */
public class CheatSheetTest {

	/**
	 * Name given to the scenario the test saves and reset() removes.
	 */
	private static final String SCENARIO = "From the cheat sheet";

	@AfterEach
	public void reset() {
		// Null when the test failed before saving, so removal happens only for a scenario that was
		// found.
		IScenario scenario = ScenarioManager.getInstance().getScenarioByName(SCENARIO);
		if (scenario != null) ScenarioManager.getInstance().removeUserDefined(scenario);
		ClassicUI.reset();
	}

	@Test
	public void stepsFindScheduleSearchKeepAndInstallJdt() throws Exception {
		IWorkbenchPage page = ClassicUI.page();
		CheatSheetView view = (CheatSheetView) page.findView("org.eclipse.ui.cheatsheets.views.CheatSheetView");
		assertEquals("com.lorrotor.yim.ui.cheatsheets.dontpanic", view.getCheatSheetID());
		// One manager is shared by all steps, as the running cheat sheet shares its own.
		CheatSheetManager manager = new CheatSheetManager(view.getContent());
		List<Action> steps = new ArrayList<>();
		// Each item's executable is cast to Action; any other executable kind fails the cast.
		for (Item each : ((CheatSheet) view.getCheatSheetViewer().getCheatSheet()).getItems()) {
			steps.add((Action) each.getExecutable());
		}
		List<String> classes = new ArrayList<>();
		for (Action each : steps) {
			// Strips the package so that the list compares short class names.
			classes.add(each.getActionClass().replace("com.lorrotor.yim.ui.internal.cheatactions.", ""));
		}
		// Order matters because the steps are taken by index below.
		assertEquals(List.of("OpenYIMPerspective", "OpenMediumExplorer", "OpenInfoView", "OpenSearchView", "OpenScenariosView", "StartInstallationFromCS"), classes);
		ClassicUI.useMedium();
		// The medium and target are set before any step, since the schedule, search and install
		// steps rely on them.
		assertTrue(OperationManager.getInstance().setTargetSite(ClassicUI.target()).isOK());

		IPerspectiveDescriptor resources = PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("org.eclipse.ui.resourcePerspective");
		// Starting from the resource perspective makes step one's switch observable; that
		// perspective is then closed so the new one stays active.
		page.setPerspective(resources);
		run(steps.get(0), manager);
		page.closePerspective(resources, false, false);
		assertEquals("com.lorrotor.yim.ui.perspective.YIMPerspective", page.getPerspective().getId());

		run(steps.get(1), manager);
		assertEquals(List.of("org.eclipse.jdt"), scheduledIds());
		// Step two also selects the scheduled feature in the Medium Explorer.
		IStructuredSelection revealed = (IStructuredSelection) page.findView(MediumExplorer.class.getName()).getSite().getSelectionProvider().getSelection();
		assertEquals("org.eclipse.jdt", ModelUtil.getFeatureId((IFeatureReference) revealed.getFirstElement()));

		// Hiding the Info view first proves that step three is what opens it.
		page.hideView(page.findView(InfoView.class.getName()));
		assertNull(page.findView(InfoView.class.getName()));
		run(steps.get(2), manager);
		assertNotNull(page.findView(InfoView.class.getName()));

		run(steps.get(3), manager);
		// Searches every Text in the window's shell for the search term step four fills in.
		assertTrue(UI.all(ClassicUI.window().getShell(), Text.class).stream().anyMatch(text -> "C++".equals(text.getText())));

		UI.whenShellOpens("Save as Scenario", shell -> {
			// The dialog's first Text is taken as the scenario name.
			UI.all(shell, Text.class).get(0).setText(SCENARIO);
			UI.click(UI.button(shell, "OK"));
		});
		run(steps.get(4), manager);
		assertEquals(List.of("org.eclipse.jdt"), Arrays.asList(ScenarioManager.getInstance().getScenarioByName(SCENARIO).getFeatures()));

		// A one-element array lets the dialog callback set a flag the test can read.
		boolean[] licences = new boolean[1];
		UI.whenShellOpens("Install", shell -> {
			for (Button each : UI.all(shell, Button.class)) {
				// With "|=" the flag stays true once any button shows the accept text.
				licences[0] |= each.getText().replace("&", "").equals("I accept the terms of the license agreements");
			}
			UI.click(UI.button(shell, "Cancel"));
		});
		run(steps.get(5), manager);
		assertTrue(licences[0]);
	}

	/**
	 * Runs the step's action as the cheat sheet does; a step that reports failure gives a warning.
	 */
	private static void run(Action step, CheatSheetManager manager) {
		IStatus status = step.execute(manager);
		// A status that is not OK fails the test, with the action class and the status in the
		// message.
		assertTrue(status.isOK(), step.getActionClass() + ": " + status);
	}

	private static List<String> scheduledIds() {
		List<String> result = new ArrayList<>();
		for (Object each : OperationManager.getInstance().getScheduledObjects()) {
			// Every scheduled object is cast to IFeatureReference and reduced to its feature id.
			result.add(ModelUtil.getFeatureId((IFeatureReference) each));
		}
		return result;
	}
}
