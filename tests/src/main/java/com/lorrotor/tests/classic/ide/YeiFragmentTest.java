/*
 * Tests, run inside a live Eclipse workbench, that the fragment of com.lorrotor.yim.ui behaves as
 * wired. Its initializer points the target site at the IDE's own install folder and changes the
 * operation type. Its Install menu entries open their dialogs, and its intro action switches the
 * perspective and shows a cheat sheet. The TARGET_SITE and OPERATION_TYPE preferences are read
 * when each test instance is built and written back after each test. Each dialog is answered by a
 * callback registered with UI.whenShellOpens before the event that opens it.
 */
package com.lorrotor.tests.classic.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.cheatsheets.views.CheatSheetView;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationType;

/**
 * The classic install manager inside the IDE host: com.lorrotor.yim.ui.yeifragment's fragment of com.lorrotor.yim.ui with its
 * initializer, its action set and its intro action.
 */
public class YeiFragmentTest {

	/**
	 * View id used to look up the cheat sheet view once the intro action has run.
	 */
	private static final String CHEAT_SHEETS = "org.eclipse.ui.cheatsheets.views.CheatSheetView";

	/**
	 * Field initializers run when JUnit builds the instance, so the workbench must already have a
	 * window by then.
	 */
	private final IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];

	/** The target and operation type as the test found them (the initializer's, at the IDE's start). */
	private final String target = prefs().getString("TARGET_SITE");

	/**
	 * JUnit Jupiter builds a new instance for each test method by default, so every test captures
	 * the values as they stand just before it runs.
	 */
	private final String operationType = prefs().getString("OPERATION_TYPE");

	@AfterEach
	public void reset() {
		// Writes back the captured values, undoing the default reset and the initializer's writes
		// in the first test.
		prefs().setValue("TARGET_SITE", target);
		prefs().setValue("OPERATION_TYPE", operationType);
	}

	@Test
	public void initializerTargetsTheIdesOwnInstallation() throws Exception {
		Bundle host = Platform.getBundle("com.lorrotor.yim.ui");
		assertEquals(Bundle.ACTIVE, host.getState(), "started after the workbench");
		assertEquals("com.lorrotor.yim.ui.yeifragment", Platform.getFragments(host)[0].getSymbolicName());
		// Puts both values into a known state first: TARGET_SITE at its default and the type at
		// PLATFORM, so the initializer's writes show up as changes.
		prefs().setToDefault("TARGET_SITE");
		OperationType.write(OperationType.PLATFORM);
		// Runs only those contributions to the initializers point whose class lies in the
		// fragment's package; each one must implement Runnable or the cast fails.
		for (IConfigurationElement each : Platform.getExtensionRegistry().getConfigurationElementsFor("com.lorrotor.yim.ui.initializers")) {
			if (each.getAttribute("class").startsWith("com.lorrotor.yim.ui.yeifragment.")) ((Runnable) each.createExecutableExtension("class")).run();
		}
		// Going through File normalises the URL path, so a trailing slash is dropped: "/opt/ide/"
		// compares as "/opt/ide".
		assertEquals(new File(Platform.getInstallLocation().getURL().getPath()).getPath(), prefs().getString("TARGET_SITE"));
		assertEquals(OperationType.ADD_MORE, OperationType.read());
	}

	@Test
	public void installMenuOpensTheMediumDialogAndTheInstallWizard() {
		Menu install = item(window.getShell().getMenuBar(), "Install").getMenu();
		// Sends Show as opening the menu does, so entries that are built on show exist before they
		// are looked up.
		UI.notify(install, SWT.Show);
		List<String> opened = new ArrayList<>();
		UI.whenShellOpens("Install Medium", shell -> {
			opened.add(shell.getText());
			UI.click(UI.button(shell, "Cancel"));
		});
		UI.notify(item(install, "Select Install Medium"), SWT.Selection);
		UI.whenShellOpens("Install", shell -> {
			opened.add(shell.getText());
			UI.click(UI.button(shell, "Cancel"));
		});
		UI.notify(item(install, "Install..."), SWT.Selection);
		// The list's order shows that each dialog opened once, in the order of the two selections.
		assertEquals(List.of("Install Medium", "Install"), opened);
	}

	@Test
	public void introActionOpensThePerspectiveAndTheCheatSheet() throws Exception {
		Properties action = new Properties();
		for (IConfigurationElement each : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.intro.configExtension")) {
			if ("switchToYIM".equals(each.getAttribute("name"))) {
				// the intro runs http://org.eclipse.ui.intro/switchToYIM as this runAction URL
				for (String parameter : each.getAttribute("replaces").replaceFirst("^runAction\\?", "").split("&")) {
					// Splits each pair at "=": for "pluginId=a&class=b.C" this yields pluginId=a
					// and class=b.C.
					action.setProperty(parameter.split("=")[0], parameter.split("=")[1]);
				}
			}
		}
		// Loads the class through the contributing bundle, so class visibility follows that bundle
		// rather than the test's.
		Class<?> type = Platform.getBundle(action.getProperty("pluginId")).loadClass(action.getProperty("class"));
		IIntroAction switchAction = (IIntroAction) type.getDeclaredConstructor().newInstance();
		// The proxy answers getWorkbenchWindow with the test's window and returns null for every
		// other method, so the action may use nothing else from the site.
		IIntroSite site = (IIntroSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IIntroSite.class },
				(proxy, method, args) -> "getWorkbenchWindow".equals(method.getName()) ? window : null);
		IWorkbenchPage page = window.getActivePage();
		// Remembered so that the finally block can restore it.
		IPerspectiveDescriptor before = page.getPerspective();
		try {
			switchAction.run(site, new Properties());
			assertEquals("com.lorrotor.yim.ui.perspective.YIMPerspective", page.getPerspective().getId());
			IViewPart cheatSheets = page.findView(CHEAT_SHEETS);
			assertTrue(page.isPartVisible(cheatSheets));
			assertEquals("com.lorrotor.yim.ui.cheatsheets.dontpanic", ((CheatSheetView) cheatSheets).getCheatSheetID());
		} finally {
			// Goes back to the earlier perspective, and closes the current one only if the action
			// actually switched, so the perspective the test started in stays open.
			IPerspectiveDescriptor classic = page.getPerspective();
			page.setPerspective(before);
			if (classic != before) page.closePerspective(classic, false, false);
		}
	}

	private static MenuItem item(Menu menu, String text) {
		for (MenuItem each : menu.getItems()) {
			// Ignores the "&" mnemonic markers, so "&Install..." matches "Install...".
			if (text.equals(each.getText().replace("&", ""))) return each;
		}
		throw new AssertionError("No menu item " + text);
	}

	private static Preferences prefs() {
		// The same store the field initializers read and the initializer writes.
		return YimPlugin.getDefault().getPluginPreferences();
	}
}
