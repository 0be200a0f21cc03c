package com.lorrotor.tests.rcp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.provisioning.IProfileCustomizerPage;
import com.lorrotor.yim.provisioning.internal.CustomizeInfo;
import com.lorrotor.yim.provisioning.internal.Extension;

/**
 * "From Workspace" on a provisioning page in the IDE host, where the provisioning tooling's stand-in
 * contributes the imports.
 */
class ProvisioningImportTest {

	@Test
	void replacesOrAppendsThePageConfigurationWithTheImportedOne() {
		Extension preferences = Stream.of(CustomizeInfo.createExtensions()).filter(each -> "preferences".equals(each.getId())).findFirst().get();
		IProfileCustomizerPage page = preferences.getCustomizerPage();
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			page.createControl(shell);
			importText(shell, "a/b=1", "Replace");
			importText(shell, "c/d=2", "Replace");
			assertEquals("c/d=2", page.getCustomization().getConfiguration());
			importText(shell, "e/f=3", "Append");
			assertEquals("c/d=2\ne/f=3", page.getCustomization().getConfiguration());
		} finally {
			shell.dispose();
		}
	}

	private static void importText(Shell page, String text, String choice) {
		UI.whenShellOpens("Import workspace settings", dialog -> {
			UI.all(dialog, Text.class).get(0).setText(text);
			UI.click(UI.button(dialog, choice));
		});
		Button button = UI.all(page, Button.class).stream().filter(each -> "From Workspace".equals(each.getText())).findFirst().get();
		UI.notify(button, SWT.Selection);
	}
}
