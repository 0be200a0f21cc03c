/*
 * Opens the classic install manager's preference pages in a non-blocking preference dialog, edits
 * their widgets as a user would, and checks the stored preferences, the status-bar indicator, the
 * network settings and the exported preference text. Pages are found by class name under the UI
 * plugin's preferences package, and page() returns the selected page's control for widget lookup.
 * The network page changes JVM-wide proxy properties and the default Authenticator. So the
 * before-step saves them, and the after-step puts them back along with every preference key the
 * tests touch and the two nodes the export test creates. The indicator helpers read the trim
 * element from the workbench model.
 */
package com.lorrotor.tests.classic.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Authenticator;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.lib.Crypt;
import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.core.subscription.SubscriptionManager;
import com.lorrotor.yim.ui.internal.views.WelcomeView;

/**
 * The classic install manager's preference pages, opened as Window > Preferences does, and the
 * Welcome view's Export Preferences.
 */
public class PreferencesTest {

	/**
	 * The UI plugin keys this class changes. Show All Dialogs Again is expected to reset every one
	 * of them except SHOW_TRIM_CONTROL.
	 */
	private static final String[] UI_KEYS = { "SHOW_TRIM_CONTROL", "SKIP_MEDIUM_DLG", "SKIP_UPDATE_REMINDER", "MEDIUM_NOTIFY_CANT_SHOW", "TARGET_ASK_FOR_FILTERS" };

	/**
	 * Core plugin keys that the network page writes.
	 */
	private static final String[] PROXY_KEYS = { "USE_PROXY", "PROXY_AUTHENTICATION", "PROXY_HOST", "PROXY_PORT", "PROXY_USER", "PROXY_PASSWORD_ENC" };

	/**
	 * The default Authenticator before the test, since the network page replaces it.
	 */
	private Authenticator authenticator;

	private String proxyHost;

	private String proxyPort;

	@BeforeEach
	public void keep() {
		authenticator = Authenticator.getDefault();
		// May be null; restore then clears the property instead of setting it.
		proxyHost = System.getProperty("http.proxyHost");
		proxyPort = System.getProperty("http.proxyPort");
	}

	@AfterEach
	public void reset() throws Exception {
		for (String key : UI_KEYS) ClassicUI.uiPrefs().setToDefault(key);
		for (String key : PROXY_KEYS) prefs().setToDefault(key);
		// Removes the nodes the export test created, so later exports and tests don't see them.
		InstanceScope.INSTANCE.getNode("classic.tests").removeNode();
		InstanceScope.INSTANCE.getNode("com.lorrotor.classic.tests").removeNode();
		Authenticator.setDefault(authenticator);
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
		ClassicUI.reset();
	}

	@Test
	public void generalPageHidesAndShowsTheUpdateIndicatorAndShowsHiddenDialogsAgain() {
		PreferenceDialog dialog = open("LorrotorPreferencePage");
		// The root page is recognised by its heading label.
		assertTrue(UI.all(page(dialog), Label.class).stream().anyMatch(label -> "Lorrotor preferences".equals(label.getText())));
		dialog.close();

		// The indicator is rendered by default. Unticking its box and applying should turn it off.
		assertTrue(indicator().isToBeRendered());
		dialog = open("GeneralPreferencePage");
		UI.click(UI.button(page(dialog), "Show the update indicator in the status bar"));
		UI.click(UI.button(dialog.getShell(), "Apply and Close"));
		assertFalse(ClassicUI.uiPrefs().getBoolean("SHOW_TRIM_CONTROL"));
		// Waits until the model element is no longer to be rendered and its widget is gone.
		UI.waitUntil("the hidden indicator", () -> !indicator().isToBeRendered() && indicator().getWidget() == null);

		// Moves every dialog-related key away from its default, so the restore button has
		// something to reset.
		ClassicUI.uiPrefs().setValue("SKIP_MEDIUM_DLG", true);
		ClassicUI.uiPrefs().setValue("SKIP_UPDATE_REMINDER", true);
		ClassicUI.uiPrefs().setValue("MEDIUM_NOTIFY_CANT_SHOW", "always");
		ClassicUI.uiPrefs().setValue("TARGET_ASK_FOR_FILTERS", "never");
		dialog = open("GeneralPreferencePage");
		// Registered before the click, because the confirmation opens during it.
		UI.whenShellOpens("Dialogs Restored", shell -> UI.click(UI.button(shell, "OK")));
		UI.click(UI.button(page(dialog), "Show All Dialogs Again"));
		// After the restore, only SHOW_TRIM_CONTROL, still false from the first step, differs from
		// its default.
		for (String key : UI_KEYS) assertEquals(key.equals("SHOW_TRIM_CONTROL"), !ClassicUI.uiPrefs().isDefault(key), key);
		// Ticks the box again so the indicator comes back for the context-menu check.
		UI.click(UI.button(page(dialog), "Show the update indicator in the status bar"));
		UI.click(UI.button(dialog.getShell(), "Apply and Close"));
		UI.waitUntil("the indicator", () -> indicatorLabel() != null);
		// its own context menu hides it as well
		UI.notify(indicatorLabel().getMenu().getItems()[0], SWT.Selection);
		assertFalse(ClassicUI.uiPrefs().getBoolean("SHOW_TRIM_CONTROL"));
		UI.waitUntil("the indicator hidden from its menu", () -> indicator().getWidget() == null);
	}

	@Test
	public void subscriptionIsStoredEncrypted() {
		PreferenceDialog dialog = open("LorrotorSubscriptionPP");
		List<Text> fields = UI.all(page(dialog), Text.class);
		// Field 0 is the e-mail address and field 1 the password.
		fields.get(0).setText("anna@example.com");
		fields.get(1).setText("anna-pw");
		UI.click(UI.button(dialog.getShell(), "Apply and Close"));
		assertEquals("anna@example.com", prefs().getString("SUBSCRIPTION_USER"));
		String stored = prefs().getString("SUBSCRIPTION_PASSWORD_ENC");
		// The stored value must not contain the plain password, yet Crypt.decrypt must give it
		// back as a one-element array.
		assertFalse(stored.contains("anna-pw"));
		assertArrayEquals(new String[] { "anna-pw" }, Crypt.decrypt(stored));
		assertTrue(SubscriptionManager.getInstance().hasSubscriptionInfo());

		dialog = open("LorrotorSubscriptionPP");
		fields = UI.all(page(dialog), Text.class);
		assertEquals(List.of("anna@example.com", "anna-pw"), List.of(fields.get(0).getText(), fields.get(1).getText()));
		// The label saying the details are stored is visible only while valid details are saved.
		assertTrue(stored(dialog).getVisible());
		// no e-mail address, no subscription
		fields.get(0).setText("anna");
		UI.click(UI.button(page(dialog), "Apply"));
		assertFalse(stored(dialog).getVisible());
		assertFalse(SubscriptionManager.getInstance().hasSubscriptionInfo());
		dialog.close();
	}

	@Test
	public void networkPageStoresPermissionAndProxyAndChecksThePort() {
		PreferenceDialog dialog = open("NetworkSettingsPP");
		Composite page = page(dialog);
		List<Text> fields = UI.all(page, Text.class);
		// Field order on this page: 0 host, 1 port, 2 user, 3 password. The host stays disabled
		// until the proxy box is ticked.
		assertFalse(fields.get(0).isEnabled());
		UI.click(UI.button(page, "Allow the Install Manager to communicate with the Lorrotor server"));
		UI.click(UI.button(page, "Use a proxy server"));
		assertTrue(fields.get(0).isEnabled());
		assertFalse(fields.get(2).isEnabled(), "the user name needs authentication");
		fields.get(0).setText("proxy.example");
		List<String> errors = new ArrayList<>();
		// 70000 is above 65535 and 80x is not a number, so both give the port error and disable
		// Apply and Close. 3128 clears the error to null.
		for (String port : new String[] { "70000", "80x", "3128" }) {
			fields.get(1).setText(port);
			// The message and button state are read right after each setText, so each change is
			// validated at once.
			errors.add(((PreferencePage) dialog.getSelectedPage()).getErrorMessage() + " " + UI.button(dialog.getShell(), "Apply and Close").isEnabled());
		}
		String invalid = "The port must be a number from 0 to 65535. false";
		assertEquals(List.of(invalid, invalid, "null true"), errors);
		UI.click(UI.button(page, "The proxy needs authentication"));
		assertTrue(fields.get(2).isEnabled());
		fields.get(2).setText("anna");
		fields.get(3).setText("proxy-pw");
		UI.click(UI.button(dialog.getShell(), "Apply and Close"));

		assertTrue(NetworkManager.isServerCommunicationPermitted());
		assertEquals(List.of("proxy.example", "3128", "anna"), List.of(prefs().getString("PROXY_HOST"), prefs().getString("PROXY_PORT"), prefs().getString("PROXY_USER")));
		assertArrayEquals(new String[] { "proxy-pw" }, Crypt.decrypt(prefs().getString("PROXY_PASSWORD_ENC")));
		// Applying also sets the JVM's HTTP proxy properties and installs the plugin's
		// authenticator; the after-step undoes both.
		assertEquals("proxy.example:3128", System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
		assertEquals("LorrotorAuthenticator", Authenticator.getDefault().getClass().getSimpleName());
	}

	@Test
	public void exportPreferencesCopiesAndReverts() throws Exception {
		// A value containing CR LF checks that the export writes the line break as escaped text
		// and ends each line with a real CR LF.
		InstanceScope.INSTANCE.getNode("classic.tests").put("multi", "a\r\nb");
		// This node's name starts with the plugin's own package prefix. Prepending a newline lets
		// the check below see that no line at all, the first included, starts with that prefix.
		InstanceScope.INSTANCE.getNode("com.lorrotor.classic.tests").put("own", "hidden");
		WelcomeView view = ClassicUI.view(WelcomeView.class);
		// Finds the export action in the Welcome view's menu by its id.
		ActionContributionItem item = (ActionContributionItem) view.getViewSite().getActionBars().getMenuManager().find("com.lorrotor.yim.ui.internal.actions.ExportPreferencesAction");
		List<String> seen = new ArrayList<>();
		UI.whenShellOpens("Export Preferences", shell -> {
			StyledText text = UI.all(shell, StyledText.class).get(0);
			String exported = text.getText();
			seen.add(String.valueOf(exported.contains("classic.tests/multi=a\\r\\nb\r\n")));
			seen.add(String.valueOf(("\n" + exported).contains("\ncom.lorrotor.")));
			UI.click(UI.button(shell, "Copy"));
			Clipboard clipboard = new Clipboard(shell.getDisplay());
			// copied with the platform's line ends
			seen.add(String.valueOf(exported.replace("\r\n", "\n").equals(clipboard.getContents(TextTransfer.getInstance()))));
			clipboard.dispose();
			text.setText("edited");
			// Editing the text enables Revert. Reverting restores the exported text and disables
			// Revert again.
			seen.add(String.valueOf(UI.button(shell, "Revert").isEnabled()));
			UI.click(UI.button(shell, "Revert"));
			seen.add(String.valueOf(text.getText().equals(exported)) + " " + UI.button(shell, "Revert").isEnabled());
			UI.click(UI.button(shell, "Close"));
		});
		// Running the action opens the dialog, which the callback above drives and closes.
		item.getAction().run();
		// The flags are, in order: escaped value present, own node absent, copy matches, Revert
		// enabled after editing, and text restored with Revert off.
		assertEquals(List.of("true", "false", "true", "true", "true false"), seen);
	}

	private static Preferences prefs() {
		return YimPlugin.getDefault().getPluginPreferences();
	}

	private static void restore(String property, String value) {
		if (value == null) System.clearProperty(property);
		else System.setProperty(property, value);
	}

	/**
	 * Opens Window > Preferences on the page of com.lorrotor.yim.ui with this class name.
	 */
	private static PreferenceDialog open(String page) {
		// The page id is the class's full name under the preferences package; no page filter and
		// no data are passed.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(ClassicUI.window().getShell(), "com.lorrotor.yim.ui.internal.preferences." + page, null, null);
		// Non-blocking, so open returns at once and the test drives the dialog itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static Composite page(PreferenceDialog dialog) {
		return (Composite) ((PreferencePage) dialog.getSelectedPage()).getControl();
	}

	private static Label stored(PreferenceDialog dialog) {
		// get() throws when the label does not exist at all. The tests check its visibility, so
		// the label is expected to exist while hidden.
		return UI.all(page(dialog), Label.class).stream().filter(label -> label.getText().equals("Your subscription details are stored.")).findFirst().get();
	}

	/**
	 * @return the label that shows the update state in the indicator, or null
	 */
	private static Label indicatorLabel() {
		Object trim = indicator().getWidget();
		// Returns null while the element is not to be rendered or has no Composite widget yet,
		// which the wait loops rely on.
		if (!indicator().isToBeRendered() || !(trim instanceof Composite)) return null;
		// The state label is the first label in the trim that has a tooltip.
		return UI.all((Composite) trim, Label.class).stream().filter(label -> label.getToolTipText() != null).findFirst().orElse(null);
	}

	/**
	 * @return the update indicator in the window's status trim
	 */
	private static MUIElement indicator() {
		IWorkbenchWindow window = ClassicUI.window();
		// Looks the trim element up by its id in the model of the current window.
		return window.getService(EModelService.class).find("com.lorrotor.yim.ui.internal.trim.LorrotorTrimManager", window.getService(MWindow.class));
	}
}
