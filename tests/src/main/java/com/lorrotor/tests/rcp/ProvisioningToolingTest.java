/*
 * Drives three customizer pages, each placed in a child shell of the active workbench window. Each
 * test finds a page by its extension id, builds its controls, answers the dialogs that its buttons
 * open, and reads back the configuration text the page produces. Every dialog answer is registered
 * with UI.whenShellOpens before the press that opens the dialog. Each shell is disposed in
 * finally, so a failed assertion leaves no page open.
 */
package com.lorrotor.tests.rcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.provisioning.IProfileCustomizerPage;
import com.lorrotor.yim.provisioning.internal.CustomizeInfo;

/**
 * The provisioning pages in the IDE host, where the provisioning tooling's stand-in contributes the
 * "From Workspace" imports and the Git initializer.
 */
class ProvisioningToolingTest {

	@Test
	void replacesOrAppendsThePageConfigurationWithTheImportedOne() {
		IProfileCustomizerPage page = page("preferences");
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			page.createControl(shell);
			// The first import gives the page text, so the second Replace has something to
			// replace.
			importText(shell, "a/b=1", "Replace");
			importText(shell, "c/d=2", "Replace");
			// Replace drops the earlier "a/b=1" and keeps only the new text.
			assertEquals("c/d=2", page.getCustomization().getConfiguration());
			importText(shell, "e/f=3", "Append");
			// Append joins the new text after the old with a newline.
			assertEquals("c/d=2\ne/f=3", page.getCustomization().getConfiguration());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void addsGitRepositoriesAndProjectsWhereTheGitToolingIsPresent() {
		IProfileCustomizerPage page = page("git_v1");
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			page.createControl(shell);
			// The answer is registered first and runs once the dialog with this title opens.
			UI.whenShellOpens("Add Git Repository", dialog -> {
				List<Text> fields = UI.all(dialog, Text.class);
				fields.get(0).setText("core");
				fields.get(1).setText("https://git.example/core.git");
				UI.click(UI.button(dialog, "OK"));
			});
			UI.notify(button(shell, "Add Repository"), SWT.Selection);
			Tree repositories = UI.all(shell, Tree.class).get(0);
			// The repository is selected in the tree, and the event is sent, before Add Project is
			// pressed.
			repositories.setSelection(repositories.getItem(0));
			UI.notify(repositories, SWT.Selection);
			// The array lets the dialog callback report back to the test.
			boolean[] refused = { false };
			UI.whenShellOpens("Add Git Project To Import", dialog -> {
				List<Text> fields = UI.all(dialog, Text.class);
				fields.get(0).setText("app");
				// Typing and then clearing the path makes the dialog check an empty path, and the
				// state of OK is recorded.
				fields.get(1).setText("x");
				fields.get(1).setText("");
				refused[0] = !UI.button(dialog, "OK").isEnabled();
				// A valid path is entered afterwards so that OK can close the dialog.
				fields.get(1).setText("app");
				UI.click(UI.button(dialog, "OK"));
			});
			UI.notify(button(shell, "Add Project"), SWT.Selection);
			assertTrue(refused[0], "an empty path");
			String configuration = page.getCustomization().getConfiguration();
			assertTrue(configuration.contains("name=\"core\" url=\"https://git.example/core.git\""), configuration);
			assertTrue(configuration.contains("<project name=\"app\" path=\"app\""), configuration);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void removesABuildServerOnTheMylynBuildsPage() {
		IProfileCustomizerPage page = page("mylynbuilds");
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			page.createControl(shell);
			// Two servers are set directly, so the table starts with 2 rows.
			page.setCustomization(new LorrotorProfileConfiguration("mylynbuilds", "<mylynbuilds><server label=\"ci\" url=\"http://ci.example\"/><server label=\"nightly\" url=\"http://nightly.example\"/></mylynbuilds>"));
			Table servers = UI.all(shell, Table.class).get(0);
			assertEquals(2, servers.getItemCount());
			servers.setSelection(0);
			UI.notify(servers, SWT.Selection);
			// The label in column 1 of the row to remove is read before Remove, while the row
			// still exists.
			String removed = servers.getItem(0).getText(1);
			UI.notify(button(shell, "Remove"), SWT.Selection);
			assertEquals(1, servers.getItemCount());
			String configuration = page.getCustomization().getConfiguration();
			// The configuration must no longer name the removed server.
			assertFalse(configuration.contains("label=\"" + removed + "\""), configuration);
		} finally {
			shell.dispose();
		}
	}

	private static IProfileCustomizerPage page(String id) {
		// get() throws if no extension has this id, which fails the test.
		return Stream.of(CustomizeInfo.createExtensions()).filter(each -> id.equals(each.getId())).findFirst().get().getCustomizerPage();
	}

	private static Button button(Shell shell, String text) {
		// The first button whose text matches exactly is used.
		return UI.all(shell, Button.class).stream().filter(each -> text.equals(each.getText())).findFirst().get();
	}

	private static void importText(Shell page, String text, String choice) {
		// The text goes into the dialog's first field, and choice names the button to press, such
		// as "Replace" or "Append".
		UI.whenShellOpens("Import workspace settings", dialog -> {
			UI.all(dialog, Text.class).get(0).setText(text);
			UI.click(UI.button(dialog, choice));
		});
		UI.notify(button(page, "From Workspace"), SWT.Selection);
	}
}
