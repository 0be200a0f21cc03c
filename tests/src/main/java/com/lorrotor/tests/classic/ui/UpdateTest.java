package com.lorrotor.tests.classic.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.SiteManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.tests.ui.UI;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.KnowThyselfUtil;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.internal.actions.job.UpdateReminder;
import com.lorrotor.yim.ui.internal.update.job.UpdateInfoJobFamily;
import com.lorrotor.yim.ui.update.StartupUpdateCheck;
import com.lorrotor.yim.ui.views.InfoView;
import com.lorrotor.yim.ui.views.medium.MediumExplorer;

/**
 * The self-update and the update server's services, against the update server's stand-in that
 * tests/run starts (stubs/update-server: the install manager 1.1.0, milestone 1.2.100, the
 * distribution 1.1.0; the running ones are 1.0.0).
 */
public class UpdateTest {

	/**
	 * Milliseconds in a day; lastCheck(2 * DAY), for example, stores a last check made two days
	 * ago.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@AfterEach
	public void reset() {
		for (String key : new String[] { "P_LAST_UPDATE_CHECK", "SKIP_UPDATE_REMINDER", "SHOW_TRIM_CONTROL", "MEDIUM_SHOW_UPDATES_ONLY" }) {
			ClassicUI.uiPrefs().setToDefault(key);
		}
		core().setToDefault("USE_MILESTONE_STREAM");
		OperationManager.getInstance().setUseIncludedDist(true);
		ClassicUI.reset();
	}

	@Test
	public void startupCheckOffersTheNewVersionsOncePerDay() {
		// The startup check must be registered as an org.eclipse.ui.startup extension, or it would
		// never run at start.
		assertTrue(Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup"))
				.anyMatch(each -> StartupUpdateCheck.class.getName().equals(each.getAttribute("class"))));
		NetworkManager.setServerCommunicationPermitted(true);
		// A last check two days back makes the check due.
		lastCheck(2 * DAY);
		List<String> versions = answerUpdates("Cancel");
		new StartupUpdateCheck().earlyStartup();
		UI.waitUntil("the offered versions", () -> !versions.isEmpty());
		// Two rows of name, current and new versions: the install manager and the distribution,
		// each offered 1.1.0.
		assertEquals(List.of("Install Manager", "1.0.0", "1.1.0", "Distribution", "1.0.0", "1.1.0"), versions);
		// checked today: the next start does not ask the server again
		new StartupUpdateCheck().earlyStartup();
		// Waits until no job of the update info family is left and all jobs are done before
		// checking that no Updates dialog is open.
		UI.waitUntil("the check", () -> Job.getJobManager().find(UpdateInfoJobFamily.INSTANCE).length == 0);
		UI.waitForJobs();
		assertFalse(isOpen("Updates"));
	}

	@Test
	public void manualUpdateInstallsTheInstallManagerAndTheDistributionAndRestarts() throws Exception {
		NetworkManager.setServerCommunicationPermitted(true);
		ClassicUI.uiPrefs().setValue("MEDIUM_SHOW_UPDATES_ONLY", true);
		ClassicUI.view(MediumExplorer.class);
		List<String> restarts = new ArrayList<>();
		IWorkbenchListener veto = new IWorkbenchListener() {
			// Returning false from preShutdown vetoes the shutdown, so the restart after the
			// update is recorded without closing the workbench.
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				restarts.add("restart");
				return false;
			}

			public void postShutdown(IWorkbench workbench) {
			}
		};
		PlatformUI.getWorkbench().addWorkbenchListener(veto);
		List<String> message = new ArrayList<>();
		UI.whenShellOpens("Updates", shell -> {
			// Every checkbox is ticked, so both updates are installed.
			checkBoxes(shell).forEach(UI::click);
			UI.click(UI.button(shell, "Update"));
		});
		UI.whenShellOpens("Update Complete", shell -> {
			message.add(UI.all(shell, Label.class).get(1).getText());
			UI.click(UI.button(shell, "OK"));
		});
		try {
			UI.notify(link("check for updates"), SWT.Selection);
			UI.waitUntil("the restart", () -> !restarts.isEmpty());
			// The second label holds the message, which names both updated features on lines of
			// their own.
			assertTrue(message.get(0).contains("\nLorrotor Install Manager\nLorrotor Distribution\n"), message.get(0));
			assertEquals("1.1.0", KnowThyselfUtil.getCurrentVersion("com.lorrotor.yim").toString());
			assertEquals("1.1.0", KnowThyselfUtil.getCurrentVersion("com.lorrotor.yim.yfes").toString());
			assertTrue(new File(install(), "plugins/com.lorrotor.yim.ui_1.1.0.jar").isFile());
		} finally {
			PlatformUI.getWorkbench().removeWorkbenchListener(veto);
			// The finally block takes the installation back to 1.0.0 even when an assertion fails.
			uninstall("1.1.0", "1.0.0");
		}
	}

	@Test
	public void milestoneSwitchOffersTheMilestoneOnce() {
		NetworkManager.setServerCommunicationPermitted(true);
		// Answering Yes switches to milestones; the Updates dialog then offers 1.2.100 as the new
		// version in its first row, which is the third entry.
		UI.whenShellOpens("Milestone Builds", shell -> UI.click(UI.button(shell, "Yes")));
		List<String> versions = answerUpdates("Cancel");
		Link milestone = link("Switch to milestone builds");
		UI.notify(milestone, SWT.Selection);
		UI.waitUntil("the offered versions", () -> !versions.isEmpty());
		assertEquals("1.2.100", versions.get(2));
		assertTrue(core().getBoolean("USE_MILESTONE_STREAM"));
		List<String> info = new ArrayList<>();
		// A second click on the same link only tells that milestones are already on.
		UI.whenShellOpens("Milestone Builds", shell -> {
			info.add(UI.all(shell, Label.class).get(1).getText());
			UI.click(UI.button(shell, "OK"));
		});
		UI.notify(milestone, SWT.Selection);
		assertEquals("You already get milestone builds.", info.get(0));
	}

	@Test
	public void reminderAfter64DaysWithoutCheck() {
		// A last check 65 days back is older than the 64 days after which the reminder asks.
		lastCheck(65 * DAY);
		UI.whenShellOpens("Update Reminder", shell -> UI.click(UI.button(shell, "No")));
		new UpdateReminder().run();
		// Answering No still stores the check time as now, and server communication stays off.
		UI.waitUntil("the answer", () -> System.currentTimeMillis() - lastCheck() < DAY);
		assertFalse(NetworkManager.isServerCommunicationPermitted());

		lastCheck(65 * DAY);
		// Answering Yes permits server communication and offers the updates.
		UI.whenShellOpens("Update Reminder", shell -> UI.click(UI.button(shell, "Yes")));
		List<String> versions = answerUpdates("Cancel");
		new UpdateReminder().run();
		UI.waitUntil("the offered versions", () -> !versions.isEmpty());
		assertTrue(NetworkManager.isServerCommunicationPermitted());
	}

	@Test
	public void updateIndicatorFollowsTheMediumOpensTheUpdatesAndDisables() {
		// the start-up medium check would ask for a medium while none is set
		UI.waitUntil("the start-up medium check", () -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(each -> each.getName().endsWith("MediumCheckerJob")));
		// the running installation as the target, as a customization may preset it
		core().setValue("TARGET_SITE", install().getPath());
		// The indicator is checked with the included distribution turned off.
		OperationManager.getInstance().setUseIncludedDist(false);
		// With no medium set, the indicator reports that everything is up to date; once the medium
		// is set, it reports that updates are available.
		indicator("Everything is up to date");
		ClassicUI.useMedium();
		Label indicator = indicator("Updates are available");
		assertTrue(indicator.isEnabled());
		// The explorer is hidden so that the click on the indicator has to reopen it.
		ClassicUI.page().hideView(ClassicUI.page().findView(MediumExplorer.class.getName()));
		Event click = new Event();
		// A MouseUp with button 1 is a left click; it turns on updates-only in the explorer and
		// activates it.
		click.button = 1;
		indicator.notifyListeners(SWT.MouseUp, click);
		assertTrue(ClassicUI.uiPrefs().getBoolean("MEDIUM_SHOW_UPDATES_ONLY"));
		assertTrue(ClassicUI.page().getActivePart() instanceof MediumExplorer);
		// The Show event fills the indicator's menu before its first item, Disable, is read.
		UI.notify(indicator.getMenu(), SWT.Show);
		MenuItem disable = indicator.getMenu().getItem(0);
		assertEquals("&Disable", disable.getText());
		UI.notify(disable, SWT.Selection);
		UI.waitUntil("the indicator to go", () -> indicators().isEmpty());
	}

	@Test
	public void briefingInTheInfoView() throws Exception {
		NetworkManager.setServerCommunicationPermitted(true);
		ClassicUI.view(InfoView.class);
		select("org.eclipse.jdt");
		UI.notify(link("Get the briefing"), SWT.Selection);
		// The briefing appears in the first Browser of the window, and the test waits until its
		// text mentions JDT's version.
		Browser browser = UI.all(ClassicUI.window().getShell(), Browser.class).get(0);
		UI.waitUntil("the briefing", () -> browser.getText().contains("org.eclipse.jdt 3.3.0"));
		assertTrue(browser.getText().contains("Briefing for distribution 1.0.0 on " + MediumReader.getPlatformString()), browser.getText());
	}

	@Test
	public void featureDocumentationAndProviderHomepage() throws Exception {
		// The file named by this environment variable collects, one per line, the addresses opened
		// in the browser; deleting it first makes the line counts start from zero.
		Path log = Path.of(System.getenv("LORROTOR_BROWSER_LOG"));
		Files.deleteIfExists(log);
		MediumExplorer explorer = select("org.eclipse.jdt");
		UI.notify(contextItem(explorer, "Show Feature Documentation"), SWT.Selection);
		UI.waitUntil("the documentation", () -> lines(log).size() == 1);
		UI.notify(contextItem(explorer, "Visit Provider Homepage"), SWT.Selection);
		UI.waitUntil("the homepage", () -> lines(log).size() == 2);
		// The documentation address is built from the ENTERPRISE_LORROTOR_SERVER core preference,
		// and the homepage comes from the feature's provider.
		assertEquals(List.of("http://" + core().getString("ENTERPRISE_LORROTOR_SERVER") + "/wiki/JDT", "https://www.eclipse.org/jdt/"), lines(log));
	}

	private static Preferences core() {
		return YimPlugin.getDefault().getPluginPreferences();
	}

	private static File install() {
		return new File(Platform.getInstallLocation().getURL().getFile());
	}

	private static long lastCheck() {
		return YIMUI.getDefault().getPluginPreferences().getLong("P_LAST_UPDATE_CHECK");
	}

	private static void lastCheck(long ago) {
		// Stores the last check as now minus the given number of milliseconds.
		YIMUI.getDefault().getPluginPreferences().setValue("P_LAST_UPDATE_CHECK", System.currentTimeMillis() - ago);
	}

	/**
	 * Answers the update dialog with the button, once it opens.
	 *
	 * @return the dialog's versions, row by row: name, current, new
	 */
	private static List<String> answerUpdates(String button) {
		List<String> result = new ArrayList<>();
		UI.whenShellOpens("Updates", shell -> {
			List<String> texts = new ArrayList<>();
			// Labels that share the checkboxes' parent are the cells of the versions grid, read
			// row by row.
			for (Label each : UI.all(shell, Label.class)) {
				if (each.getParent() == checkBoxes(shell).get(0).getParent()) texts.add(each.getText());
			}
			UI.click(UI.button(shell, button));
			// result stays empty until the dialog has been answered, and callers wait on it
			// becoming non-empty.
			result.addAll(texts);
		});
		return result;
	}

	private static List<Button> checkBoxes(Shell shell) {
		return UI.all(shell, Button.class).stream().filter(each -> (each.getStyle() & SWT.CHECK) != 0).toList();
	}

	private static boolean isOpen(String title) {
		// Only visible shells count, so a dialog that was opened and then closed is not taken as
		// open.
		for (Shell each : PlatformUI.getWorkbench().getDisplay().getShells()) {
			if (each.isVisible() && title.equals(each.getText())) return true;
		}
		return false;
	}

	private static Link link(String text) {
		// The first window link whose text contains the given words; get throws when there is
		// none.
		return UI.all(ClassicUI.window().getShell(), Link.class).stream().filter(each -> each.getText().contains(text)).findFirst().get();
	}

	private static List<Label> indicators() {
		// Indicator labels are recognised by one of the two tool tips they can carry.
		return UI.all(ClassicUI.window().getShell(), Label.class).stream()
				.filter(each -> each.getToolTipText() != null && List.of("Everything is up to date", "Updates are available").contains(each.getToolTipText())).toList();
	}

	private static Label indicator(String tip) {
		// Waits until exactly one indicator shows the expected tip, since the label changes as the
		// medium is checked.
		UI.waitUntil("the indicator: " + tip, () -> indicators().size() == 1 && tip.equals(indicators().get(0).getToolTipText()));
		return indicators().get(0);
	}

	private static MediumExplorer select(String feature) throws Exception {
		MediumExplorer result = ClassicUI.view(MediumExplorer.class);
		for (IFeatureReference each : result.getFeatures()) {
			// Each medium feature with this id must be revealed in the explorer, which also
			// selects it for the actions that follow.
			if (feature.equals(each.getVersionedIdentifier().getIdentifier())) assertTrue(result.reveal(each));
		}
		return result;
	}

	private static MenuItem contextItem(MediumExplorer explorer, String text) {
		Menu menu = ((TreeViewer) explorer.getSite().getSelectionProvider()).getTree().getMenu();
		// Show fills the context menu; the item found must be enabled for the selection.
		UI.notify(menu, SWT.Show);
		for (MenuItem each : menu.getItems()) {
			if (text.equals(each.getText())) {
				assertTrue(each.isEnabled(), text);
				return each;
			}
		}
		throw new AssertionError("No menu item " + text);
	}

	private static List<String> lines(Path file) {
		try {
			// A missing file counts as no lines, so the wait can poll before the browser has
			// written anything; the IOException is wrapped because this runs inside lambdas.
			return Files.exists(file) ? Files.readAllLines(file) : List.of();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Takes the install manager and the distribution back to their versions from before the update,
	 * with the Update Manager that installed them, so that the build's installation folder stays as
	 * it was.
	 */
	private static void uninstall(String installed, String previous) throws Exception {
		IConfiguredSite site = ModelUtil.getYIMInstallSite();
		for (IFeatureReference each : site.getSite().getFeatureReferences()) {
			IFeature feature = each.getFeature(null);
			// The pattern matches exactly the install manager and the distribution ids, with or
			// without the .yfes suffix.
			if (!feature.getVersionedIdentifier().getIdentifier().matches("com\\.lorrotor\\.yim(\\.yfes)?")) continue;
			String version = feature.getVersionedIdentifier().getVersion().toString();
			// The installed version is unconfigured and removed from the site, and the previous
			// one is configured again.
			if (version.equals(installed)) {
				site.unconfigure(feature);
				site.remove(feature, null);
			} else if (version.equals(previous)) {
				site.configure(feature);
			}
		}
		// Saving the local site keeps the restored configuration for later starts.
		SiteManager.getLocalSite().save();
	}
}
