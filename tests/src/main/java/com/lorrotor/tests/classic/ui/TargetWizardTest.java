/*
 * Copies the target installation with TargetCopy, schedules JDT, then runs the Inspector's toolbar
 * action that opens the target wizard and fills it in from the dialog handler with fillIn. After
 * the action it checks that the TARGET_SITE preference holds the copy's folder and that the
 * schedule is empty. An assertion that fails inside the handler is kept in failed, Cancel is
 * pressed instead of Finish so the wizard closes, and the error is thrown again once the action
 * returns.
 */
package com.lorrotor.tests.classic.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.actions.AddToSchedule;
import com.lorrotor.yim.ui.views.inspector.InspectorView;

/**
 * The Inspector's Change the Target Installation...: the target wizard checks the folder, offers
 * the running installation, and on Finish sets the target and clears the schedule.
 */
public class TargetWizardTest {

	private Path target;

	@AfterEach
	public void reset() throws Exception {
		ClassicUI.reset();
		// delete accepts null, so the cleanup also works when make was never reached.
		TargetCopy.delete(target);
	}

	@Test
	public void setsTheTargetAndClearsTheSchedule() throws Throwable {
		target = TargetCopy.make();
		ClassicUI.useMedium();
		assertTrue(OperationManager.getInstance().setTargetSite(ClassicUI.target()).isOK());
		// One scheduled feature makes the check of an empty schedule after Finish meaningful.
		new AddToSchedule(ModelUtil.getFeatureRefFromMedium("org.eclipse.jdt")).run();

		Throwable[] failed = new Throwable[1];
		UI.whenShellOpens("Target Installation", shell -> {
			try {
				fillIn(shell);
			} catch (Throwable e) {
				failed[0] = e;
			}
			UI.click(UI.button(shell, failed[0] == null ? "Finish" : "Cancel"));
		});
		for (IContributionItem each : ClassicUI.view(InspectorView.class).getViewSite().getActionBars().getToolBarManager().getItems()) {
			// The action is found by its text with mnemonic ampersands removed, and each match is
			// run.
			if (each instanceof ActionContributionItem && "Change the Target Installation...".equals(((ActionContributionItem) each).getAction().getText().replace("&", ""))) {
				((ActionContributionItem) each).getAction().run();
			}
		}
		if (failed[0] != null) throw failed[0];
		assertEquals(target.toString(), YimPlugin.getDefault().getPluginPreferences().getString("TARGET_SITE"));
		assertEquals(0, OperationManager.getInstance().getScheduledObjects().length);
	}

	/**
	 * A folder that is missing, then the running installation by the link, then the copy.
	 */
	private void fillIn(Shell shell) {
		// The folder field is the first Text with a border.
		Text folder = UI.all(shell, Text.class).stream().filter(each -> (each.getStyle() & SWT.BORDER) != 0).findFirst().get();
		Link link = UI.all(shell, Link.class).get(0);
		folder.setText(target.resolve("missing").toString());
		// A folder that does not exist keeps Finish disabled.
		assertFalse(UI.button(shell, "Finish").isEnabled());
		assertTrue(link.isEnabled());
		UI.notify(link, SWT.Selection);
		// The link fills in the running installation's location in the platform's own path form,
		// then disables itself because the field already holds that location.
		assertEquals(new org.eclipse.core.runtime.Path(Platform.getInstallLocation().getURL().getPath()).toOSString(), folder.getText());
		assertFalse(link.isEnabled());
		folder.setText(target.toString());
		assertTrue(UI.button(shell, "Finish").isEnabled());
	}
}
