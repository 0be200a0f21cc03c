/*
 * Runs inside the IDE the launcher installed, with the project's plug-ins in local-profile mode,
 * and checks the start-up, the notifications, the p2 UI setting, presence reporting, the Lorrotor
 * perspective and editing the running profile. @Order fixes the sequence, and later tests rely on
 * state left by earlier ones: the proxy change in order 2 sets the initializer timing that order 6
 * waits on, the change from order 8 is saved in order 9, and the place chosen in order 10 is left
 * unsaved for order 11. Helpers read menus without opening them, count the provisioning agent's
 * log lines, drive the notification popup, post notification events through EventAdmin, and veto
 * the shutdown that a restart asks for.
 */
package com.lorrotor.tests.installation;

import static com.lorrotor.tests.ui.BaseViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.splash.SplashHandlerFactory;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.tests.launcher.Launcher;
import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.ProvisioningUtil;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.places.views.myplace.MyPlaceView;
import com.lorrotor.yim.ui.base.internal.views.feedback.FeedbackView;
import com.lorrotor.yim.ui.base.internal.views.template.EditInstallationView;
import com.lorrotor.yim.ui.rcp.internal.initializers.CheckForUpdates;
import com.lorrotor.yim.ui.rcp.internal.initializers.SetupP2UI;
import com.lorrotor.yim.ui.rcp.internal.notify.NotifyTrim;
import com.lorrotor.yim.ui.rcp.splash.SplashHandler;

/**
 * Runs inside the installation the launcher installed and started (see
 * launcher.InstallationTest), an Eclipse IDE with the project's plug-ins in local-profile mode,
 * whose profile file changed after the install. The last test restarts it through the launcher.
 */
@TestMethodOrder(OrderAnnotation.class)
class LocalProfileModeTest {

	/**
	 * The notification text the popup shows for the changed profile file.
	 */
	private static final String CHANGED = "Your Profile has changed.";

	/**
	 * VIEWS is the view id prefix from BaseViews, so these name the components view and the
	 * standalone toolbar.
	 */
	private static final String COMPONENTS = VIEWS + "components.ComponentsView";

	private static final String TOOLBAR = VIEWS + "standalone.CustomToolbar";

	private static final String GIT = "com.lorrotor.demo.git.feature.group";

	@Test
	@Order(1)
	void keepsTheLaunchersRestartAndLogsInWithTheStoredLogin() {
		assertTrue(PlatformUtil.isLocalProfileYIM());
		// In local-profile mode this is the installed IDE, not the launcher itself.
		assertFalse(PlatformUtil.getInstance().isLorrotorLauncher());
		List<String> file = menu("File");
		// The launcher's restart entry replaces the workbench's plain Restart.
		assertTrue(file.contains("Restart with Lorrotor Launcher"), file.toString());
		assertFalse(file.contains("Restart"), file.toString());
		// The login stored from the install carries over to this start.
		assertTrue(YimPlugin.getLoginManager().isLoggedIn());
	}

	@Test
	@Order(1)
	void showedTheSplashScreenThatTheProductBindsLorrotorsBrandingTo() {
		// The splash location the Equinox launcher was given must be a splash.png.
		assertTrue(System.getProperty("org.eclipse.equinox.launcher.splash.location", "").endsWith("splash.png"));
		assertTrue(SplashHandlerFactory.findSplashHandlerFor(Platform.getProduct()) instanceof SplashHandler);
	}

	@Test
	@Order(2)
	void handsTheProfilesConfigurationsToTheProvisioningAgentAgainAfterAProxyChange() throws Exception {
		int[] before = { -1 };
		UI.waitUntil("the provisioning agent", () -> {
			// until the initializers that the start-up runs are done
			int now = received();
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) Display.getCurrent().readAndDispatch();
			return now > 0 && (before[0] = now) == received();
		});
		// The proxy service comes from the workbench, or else from the OSGi registry.
		IProxyService proxies = (IProxyService) PlatformUI.getWorkbench().getService(IProxyService.class);
		if (proxies == null) {
			BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
			proxies = (IProxyService) context.getService(context.getServiceReference(IProxyService.class.getName()));
		}
		IProxyData http = proxies.getProxyData(IProxyData.HTTP_PROXY_TYPE);
		// Only the HTTP proxy data changes, while proxies stay disabled; setProxyData is what
		// notifies the change.
		http.setHost("proxy.invalid");
		http.setPort(3128);
		proxies.setProxiesEnabled(false);
		proxies.setProxyData(new IProxyData[] { http });
		// The initializers rerun after the change, so the log count rises above the stable value,
		// for example from 2 to 3.
		UI.waitUntil("the initializers to run again", () -> received() > before[0]);
	}

	@Test
	@Order(3)
	void noticesTheChangedProfileAndOffersARestartThroughTheLauncher() {
		IWorkbenchWindow window = window();
		// Auto-open is off, so the popup only opens when openPopup clicks the trim.
		UIPlugin.getDefault().getPreferenceStore().setValue("AUTO_OPEN_NOTIFY", false);
		UI.waitUntil("the notification", () -> NotifyTrim.isShowing(window));
		String[] answer = { "Later" };
		// The handler reads answer when the dialog opens, so the first restart prompt is answered
		// Later.
		UI.whenShellOpens("Restart Required", dialog -> UI.click(UI.button(dialog, answer[0])));
		// Answering Later dismisses the notification, and the trim hides.
		run(openPopup(window));
		UI.waitUntil("the notification to go", () -> !NotifyTrim.isShowing(window));

		// the next check finds the profile changed still
		new CheckForUpdates().run();
		UI.waitUntil("the notification again", () -> NotifyTrim.isShowing(window));
		// The second prompt is answered Restart now, and restarts vetoes the resulting shutdown so
		// the tests go on.
		answer[0] = "Restart now";
		UI.whenShellOpens("Restart Required", dialog -> UI.click(UI.button(dialog, answer[0])));
		restarts(() -> run(openPopup(window)));
	}

	@Test
	@Order(4)
	void letsTheProfilesSettingDecideOnP2WhenTheServerAllowsIt() throws Exception {
		// At first the p2 UI activity is off, and Help has neither p2 entry.
		assertFalse(PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getEnabledActivityIds().contains("com.lorrotor.yim.ui.rcp.enablep2ui"));
		List<String> help = menu("Help");
		assertFalse(help.contains("Install New Software...") || help.contains("Check for Updates"), help.toString());

		File file = new File(System.getProperty("lorrotor.profile.file"));
		// The profile read from the running file is changed and written back, then SetupP2UI is
		// rerun to pick up the new setting.
		LorrotorProfile profile = (LorrotorProfile) ProvisioningUtil.getLocalProfile(YimPlugin.getOperationManager().getMonsoon()).getLorrotorProfile();
		profile.setP2UIEnabled(true);
		Files.writeString(file.toPath(), Monsoon.serialize(profile));
		new SetupP2UI().run();
		// With the profile's setting on, and the server allowing it, the p2 UI activity becomes
		// enabled.
		assertTrue(PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getEnabledActivityIds().contains("com.lorrotor.yim.ui.rcp.enablep2ui"));
	}

	@Test
	@Order(5)
	void opensTheNotificationsThatServicesSendWhenAsked() {
		IWorkbenchWindow window = window();
		// With auto-open on, an ADD event opens the popup without a click, and REMOVE hides the
		// trim again.
		UIPlugin.getDefault().getPreferenceStore().setValue("AUTO_OPEN_NOTIFY", true);
		post("ADD", "Your build failed.");
		UI.waitUntil("the popup to open by itself", () -> popup("Your build failed.") != null);
		post("REMOVE", null);
		UI.waitUntil("the trim to hide", () -> !NotifyTrim.isShowing(window));
		// Auto-open is turned off again so later tests open the popup themselves.
		UIPlugin.getDefault().getPreferenceStore().setValue("AUTO_OPEN_NOTIFY", false);
	}

	@Test
	@Order(6)
	void reportsItsPresenceToTheServer() throws Exception {
		// 90 seconds after the initializers last ran, which the proxy change did
		URL presence = new URL(System.getProperty("LORROTOR_MONSOON_SERVER") + "presence/_all_docs?include_docs=true");
		// Polls the presence documents every two seconds, for up to 180 seconds.
		long end = System.currentTimeMillis() + 180000;
		String documents = "";
		while (!documents.contains("\"startedByLauncher\":true") && System.currentTimeMillis() < end) {
			long next = System.currentTimeMillis() + 2000;
			// The two-second pause goes through UI.waitUntil rather than a sleep.
			UI.waitUntil("two seconds", () -> System.currentTimeMillis() > next);
			try (InputStream in = presence.openStream()) {
				documents = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		// The report shows an installation that is not the launcher but was started by it.
		assertTrue(documents.contains("\"launcher\":false") && documents.contains("\"startedByLauncher\":true"), documents);
	}

	@Test
	@Order(7)
	void opensTheLorrotorPerspectiveWithTheRunningProfileAndTheToolbar() throws Exception {
		IWorkbenchPage page = window().getActivePage();
		// The Lorrotor perspective must bring the toolbar, info panel, components and profile
		// views.
		PlatformUI.getWorkbench().showPerspective("com.lorrotor.yim.ui.base.internal.perspective.YIMPerspective", window());
		for (String view : new String[] { "com.lorrotor.yim.ui.base.internal.views.standalone.CustomToolbar", "com.lorrotor.yim.ui.base.internal.views.search.InfoPanel",
				"com.lorrotor.yim.ui.base.internal.views.components.ComponentsView", "com.lorrotor.yim.ui.base.internal.views.scenario.ProfileView" }) {
			assertTrue(page.findView(view) != null, view);
		}
		IViewPart installation = page.findView(EditInstallationView.VIEW_ID);
		// The installation view's title names the running profile file once it has loaded.
		UI.waitUntil("the running profile", () -> "Local Profile: Tooling.lorrotor".equals(installation.getTitle()));
	}

	@Test
	@Order(8)
	void aComponentAddedFromTheCatalogueChangesTheRunningProfileWhichSaveCopyLeavesAlone() throws Exception {
		EditInstallationView view = (EditInstallationView) page().findView(EditInstallationView.VIEW_ID);
		Tree catalogue = viewer(show(COMPONENTS)).getTree();
		// A bold first column marks a component of the running profile.
		assertEquals(SWT.BOLD, item(catalogue, "Development", "Java Development Tools").getFont(0).getFontData()[0].getStyle(), "the running profile's component");
		click(item(catalogue, "Development", "Git Team Provider"), true);
		// Selecting Git in the catalogue makes the installation view dirty.
		UI.waitUntil("the change", view::isDirty);
		// Restart stays disabled while the change is unsaved.
		assertFalse(UI.button(composite(view), "Restart...").isEnabled());

		// The copy goes to a new temporary directory, away from the running profile's file.
		File copy = new File(Files.createTempDirectory("copy").toFile(), "Copy.lorrotor");
		UI.whenShellOpens("Save Profile", wizard -> {
			// The wizard's first text field takes the target path before Finish.
			UI.all(wizard, Text.class).get(0).setText(copy.getPath());
			UI.click(UI.button(wizard, "Finish"));
		});
		UI.click(UI.button(composite(view), "Save copy..."));
		assertTrue(Files.readString(copy.toPath()).contains(GIT));
		// Save copy writes the change only into the copy; the running profile's file stays without
		// Git, and the view stays dirty.
		assertFalse(Files.readString(Path.of(System.getProperty("lorrotor.profile.file"))).contains(GIT));
		assertTrue(view.isDirty());
	}

	@Test
	@Order(9)
	void savesTheChangeIntoTheRunningProfileAndThenRestartsThroughTheLauncher() throws Exception {
		EditInstallationView view = (EditInstallationView) page().findView(EditInstallationView.VIEW_ID);
		// The button is fetched before Save, so the same widget can be checked for being enabled
		// afterwards.
		Button restart = UI.button(composite(view), "Restart...");
		UI.click(UI.button(composite(view), "Save"));
		// Save writes the change into the file named by lorrotor.profile.file and clears the dirty
		// state.
		assertTrue(Files.readString(Path.of(System.getProperty("lorrotor.profile.file"))).contains(GIT));
		assertFalse(view.isDirty());
		assertTrue(restart.isEnabled());
		// Restarting goes through restarts, which vetoes the shutdown it triggers.
		restarts(() -> UI.click(restart));
	}

	@Test
	@Order(10)
	void choosingThePlaceSwitchesTheCatalogueToItsNewestSliceAndChangesTheRunningProfile() throws Exception {
		Shell popup = places();
		Table list = UI.all(popup, Table.class).get(0);
		// The first row is selected, then Selection is notified, since setSelection alone sends no
		// event.
		list.setSelection(0);
		UI.notify(list, SWT.Selection);
		UI.click(UI.button(popup, "Select"));
		settle();
		// Choosing the place switches the operation manager to its newest slice, 4.31.0.20240301.
		assertEquals("4.31.0.20240301", YimPlugin.getOperationManager().getSlice().getSliceID().getID());
		Tree catalogue = viewer(page().findView(COMPONENTS)).getTree();
		// Waits for the catalogue to list the new slice's Development children in this order.
		UI.waitUntil("the catalogue of the slice", () -> children(catalogue, "Development").equals(List.of("Workspace Provisioning", "Git Team Provider", "Java Development Tools")));
		// The place change edits the running profile, so the installation view turns dirty.
		assertTrue(((EditInstallationView) page().findView(EditInstallationView.VIEW_ID)).isDirty());
	}

	@Test
	@Order(10)
	void opensTheUsersOwnPlaceSignedOnFromThePlacesPopup() {
		// The stored login survives the proxy change made in order 2.
		assertTrue(YimPlugin.getLoginManager().isLoggedIn(), "the stored login, after the proxy change too");
		Shell popup = places();
		UI.notify(UI.all(popup, Link.class).stream().filter(link -> link.getText().contains("your own Place")).findFirst().get(), SWT.Selection);
		UI.waitUntil("my place", () -> page().findView(MyPlaceView.ID) != null);
		Browser browser = UI.all(composite(page().findView(MyPlaceView.ID)), Browser.class).get(0);
		// The browser page shows it was signed on with a token.
		UI.waitUntil("the signed on page", () -> browser.getText().contains("Signed on with token"));
	}

	@Test
	@Order(10)
	void opensTheServersFeedbackPageFromTheToolbar() throws Exception {
		UI.click(UI.button(composite(page().findView(TOOLBAR)), "Feedback"));
		Browser browser = UI.all(composite(page().findView(FeedbackView.ID)), Browser.class).get(0);
		UI.waitUntil("the feedback page", () -> browser.getText().contains("Feedback and Ideas"));

		// Resolves "idea" against the feedback page's URL, so a page at ".../feedback/" yields
		// ".../feedback/idea".
		String link = URI.create(browser.getUrl()).resolve("idea").toString();
		try (Launcher.Browser external = new Launcher.Browser()) {
			// A new window opened by the page's script must reach the external browser, which
			// records the link it was handed.
			browser.execute("window.open('" + link + "')");
			assertEquals(link, external.opened(), "a link for a new window opens in the external browser");
		}
	}

	@Test
	@Order(11)
	void restartsThroughTheLauncherFromTheFileMenu() {
		// the place chosen last stays unsaved
		UI.whenShellOpens("Unsaved Changes", dialog -> UI.click(UI.button(dialog, "No")));
		for (MenuItem item : window().getShell().getMenuBar().getItems()) {
			if ("File".equals(label(item))) {
				// The File menu gets its Show event so its items are filled, then the restart
				// entry is selected directly.
				item.getMenu().notifyListeners(SWT.Show, new org.eclipse.swt.widgets.Event());
				for (MenuItem each : item.getMenu().getItems()) {
					if ("Restart with Lorrotor Launcher".equals(label(each))) {
						UI.notify(each, SWT.Selection);
						return;
					}
				}
			}
		}
	}

	/**
	 * Runs the step with a veto on the workbench's shutdown, until the step asks for it.
	 */
	private static void restarts(Runnable step) {
		// The flag is an array so the anonymous listener can set it.
		boolean[] shutdown = new boolean[1];
		IWorkbenchListener veto = new IWorkbenchListener() {
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				shutdown[0] = true;
				// Returning false from preShutdown vetoes the shutdown, keeping this test run
				// alive after the step asks to restart.
				return false;
			}

			public void postShutdown(IWorkbench workbench) {
			}
		};
		PlatformUI.getWorkbench().addWorkbenchListener(veto);
		try {
			step.run();
			// Waits until the step has asked for a shutdown; the listener is removed in finally
			// whatever the outcome.
			UI.waitUntil("the restart", () -> shutdown[0]);
		} finally {
			PlatformUI.getWorkbench().removeWorkbenchListener(veto);
		}
	}

	/**
	 * Opens the places popup from the toolbar's places button, once it shows the running profile's
	 * place.
	 */
	private static Shell places() {
		// The places button is the toolbar's first toggle button.
		Button places = UI.all(composite(page().findView(TOOLBAR)), Button.class).stream().filter(each -> (each.getStyle() & SWT.TOGGLE) != 0).findFirst().get();
		// Waits until it shows the running profile's place, Eclipse, before clicking.
		UI.waitUntil("the place's name", () -> "Eclipse".equals(places.getText()));
		UI.click(places);
		// The popup is the window's visible child shell that holds a table.
		return Stream.of(places.getShell().getShells()).filter(shell -> shell.isVisible() && !UI.all(shell, Table.class).isEmpty()).findFirst().get();
	}

	private static IWorkbenchWindow window() {
		IWorkbenchWindow result = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		// Activates the first workbench window so its menus and trim are the ones acted on.
		UI.activate(result.getShell());
		return result;
	}

	/**
	 * @return the labels of a menu of the menu bar, as the menu shows them
	 */
	private static List<String> menu(String name) {
		List<String> result = new ArrayList<>();
		for (MenuItem top : window().getShell().getMenuBar().getItems()) {
			if (name.equals(label(top))) {
				// Show fills the menu's items and Hide closes it again without displaying
				// anything.
				top.getMenu().notifyListeners(SWT.Show, new org.eclipse.swt.widgets.Event());
				top.getMenu().notifyListeners(SWT.Hide, new org.eclipse.swt.widgets.Event());
				for (MenuItem each : top.getMenu().getItems()) {
					result.add(label(each));
				}
			}
		}
		return result;
	}

	private static String label(MenuItem item) {
		// Drops the accelerator after a tab and the mnemonic markers, so "Restart with &Lorrotor
		// Launcher\tCtrl+R" gives "Restart with Lorrotor Launcher"; "&&" gives "&".
		return item.getText().split("\t")[0].replaceAll("&(.)", "$1");
	}

	/**
	 * @return how often the provisioning agent logged that it received the running profile
	 */
	private static int received() {
		try {
			// Counts each occurrence of this line in the platform log, which holds one per time
			// the agent received the profile's launching configuration.
			Matcher matcher = Pattern.compile("Provisioning: profile installation-test configurations \\[launching\\]").matcher(Files.readString(Platform.getLogFileLocation().toFile().toPath()));
			int result = 0;
			while (matcher.find()) {
				result++;
			}
			return result;
		} catch (java.io.IOException e) {
			// An unreadable log counts as none, so waits on this count keep polling.
			return 0;
		}
	}

	/**
	 * Clicks the notification trim until its popup shows the profile's notification: a click
	 * closes the popup when it is open.
	 *
	 * @return the label of the profile's notification in the popup
	 */
	private static Label openPopup(IWorkbenchWindow window) {
		Label trim = UI.all(window.getShell(), Label.class).stream().filter(label -> label.isVisible() && "1 Notification".equals(label.getToolTipText())).findFirst().get();
		// At most three clicks, each waiting up to three seconds for the popup; the loop stops
		// once the popup shows, since another click would close it.
		for (int i = 0; i < 3 && popup(CHANGED) == null; i++) {
			org.eclipse.swt.widgets.Event click = new org.eclipse.swt.widgets.Event();
			click.button = 1;
			trim.notifyListeners(SWT.MouseDown, click);
			long end = System.currentTimeMillis() + 3000;
			UI.waitUntil("the popup", () -> popup(CHANGED) != null || System.currentTimeMillis() > end);
		}
		// Fails with "the popup" message if three clicks did not open it.
		assertTrue(popup(CHANGED) != null, "the popup");
		return popup(CHANGED);
	}

	private static Label popup(String message) {
		for (Shell shell : Display.getCurrent().getShells()) {
			// Only visible shells are searched, so a closed popup returns null.
			for (Label label : shell.isVisible() ? UI.all(shell, Label.class) : List.<Label> of()) {
				if (message.equals(label.getText())) return label;
			}
		}
		return null;
	}

	/**
	 * Clicks a notification of the popup.
	 */
	private static void run(Label notification) {
		org.eclipse.swt.widgets.Event click = new org.eclipse.swt.widgets.Event();
		click.button = 1;
		// A MouseUp with button 1 is sent straight to the notification label.
		notification.notifyListeners(SWT.MouseUp, click);
	}

	private static void post(String action, String message) {
		BundleContext context = FrameworkUtil.getBundle(LocalProfileModeTest.class).getBundleContext();
		EventAdmin events = (EventAdmin) context.getService(context.getServiceReference(EventAdmin.class.getName()));
		// Map.of rejects null values, so an event without a message gets a map without the MESSAGE
		// key.
		Map<String, Object> properties = message == null ? Map.of("ACTION", action, "ID", "build") : Map.of("ACTION", action, "ID", "build", "MESSAGE", message);
		// postEvent delivers asynchronously, so callers wait for its effect afterwards.
		events.postEvent(new Event("com/lorrotor/yim/ui/notify/message", properties));
	}
}
