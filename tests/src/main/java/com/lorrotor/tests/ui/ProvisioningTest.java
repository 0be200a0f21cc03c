package com.lorrotor.tests.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.LocalProfile;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.ui.base.internal.views.template.EditInstallationView;

/**
 * The workspace provisioning tabs of the Eclipse Installation view in the launcher.
 */
class ProvisioningTest {

	/**
	 * Id pattern of the provisioning tooling; the key fills %s, so mylyn.jira gives
	 * com.lorrotor.provisioning.mylyn.jira.feature.group.
	 */
	private static final String FEATURES = "com.lorrotor.provisioning.%s.feature.group";

	private final File folder = EditInstallation.folder();

	@Test
	void showsOneTabPerPageAndTheWorkspacePagesAsToolsToSchedule() throws Exception {
		EditInstallation installation = new EditInstallation();
		// The first Tree in the view part is the page list, whose items are the ten page names in
		// order.
		Tree pages = UI.all(installation.part, Tree.class).get(0);
		assertEquals(List.of("Installed Components", "Update Strategy", "Checkstyle", "Git", "Launching", "Mylyn", "Preferences", "Sonar", "Team Project Sets", "Workspace Provisioning"), EditInstallation.texts(pages.getItems()));

		installation.page("Workspace Provisioning");
		BaseViews.settle();
		Button tool = button(installation, "Mylyn Builds");
		// A check button's setSelection sends no event, so Selection is notified to run the view's
		// handler as a real click would.
		tool.setSelection(true);
		UI.notify(tool, SWT.Selection);
		UI.waitUntil("the tooling in the plan", () -> planned().contains(String.format(FEATURES, "mylynbuilds")));
		UI.waitForJobs();
		// The check is still on after the plan change has been processed.
		assertTrue(tool.getSelection());

		tool.setSelection(false);
		UI.notify(tool, SWT.Selection);
		UI.waitUntil("the tooling out of the plan", () -> !planned().contains(String.format(FEATURES, "mylynbuilds")));

		// Adding the tooling to the plan from outside the page checks the box again, so the check
		// follows the plan both ways.
		installation.add(String.format(FEATURES, "mylynbuilds"));
		UI.waitUntil("the check following the plan", tool::getSelection);
	}

	@Test
	void savesTheEditedConfigurationsWithTheirToolingAndShowsThemAgain() throws Exception {
		EditInstallation installation = new EditInstallation();
		installation.add("com.lorrotor.demo.jdt.feature.group");
		installation.page("Launching");
		BaseViews.settle();
		// The visible multi-line fields of the Launching page; the first and second fields are
		// filled below.
		List<Text> launching = texts(installation);
		launching.get(0).setText("-Xmx2g");
		Label hint = UI.all(installation.part, Label.class).stream().filter(each -> each.isVisible() && each.getText().contains("one argument per line")).findFirst().orElse(null);
		// With a single argument in the first field, no visible hint asks for one argument per
		// line.
		assertEquals(null, hint);
		launching.get(1).setText("-clean -showlocation");
		// Two space-separated arguments in the second field bring up that hint.
		UI.waitUntil("the hint", () -> UI.all(installation.part, Label.class).stream().anyMatch(each -> each.getText().contains("one argument per line")));
		installation.page("Preferences");
		BaseViews.settle();
		// A preference line of the form plugin/key=value.
		texts(installation).get(0).setText("org.eclipse.ui.editors/lineNumberRuler=true");
		UI.waitUntil("the dirty view", installation.view::isDirty);

		File file = new File(folder, "provisioned.lorrotor");
		installation.saveAs(file);
		ILorrotorProfile saved = SaveInstallationTest.read(file);
		// Only the two edited pages are saved as configurations, with ids launching and
		// preferences, and each brings its tooling feature into the saved plan.
		assertEquals(List.of("launching", "preferences"), saved.getConfigurations().stream().map(ILorrotorProfileConfiguration::getId).sorted().toList());
		assertTrue(SaveInstallationTest.ids(saved).containsAll(List.of(String.format(FEATURES, "launching"), String.format(FEATURES, "preferences"))));

		// After resetView the Launching page is empty, so the values seen next can come only from
		// the file.
		installation.view.resetView();
		UI.waitForJobs();
		installation.page("Launching");
		BaseViews.settle();
		assertEquals("", texts(installation).get(0).getText());

		// The saved file is read back with the operation manager's Monsoon and shown, as opening a
		// profile does.
		installation.view.showProfile(LocalProfileFactory.read(file, EditInstallation.OMA.getMonsoon()));
		UI.waitForJobs();
		installation.page("Launching");
		BaseViews.settle();
		UI.waitUntil("the launching configuration", () -> "-Xmx2g".equals(texts(installation).get(0).getText()));
		assertEquals("-clean -showlocation", texts(installation).get(1).getText());
		installation.page("Preferences");
		BaseViews.settle();
		assertEquals("org.eclipse.ui.editors/lineNumberRuler=true", texts(installation).get(0).getText());
	}

	@Test
	void checkstyleDialogRefusesWhatTheDtdOrTheNamesDoNotAllow() throws Exception {
		EditInstallation installation = new EditInstallation();
		// A csconfig with the default configuration team and one config named strict, their module
		// XML escaped as text, fills the table with two rows.
		String team = "<csconfig><name>team</name><description>The team's checks</description><checkstyleversion>4.x</checkstyleversion>"
				+ "<configuration>&lt;module name=\"Checker\"/&gt;</configuration>"
				+ "<config name=\"strict\" description=\"\" checkstyleversion=\"4.x\">&lt;module name=\"Checker\"&gt;&lt;module name=\"TreeWalker\"/&gt;&lt;/module&gt;</config></csconfig>";
		open(installation, new LorrotorProfileConfiguration("checkstyle", team));
		installation.page("Checkstyle");
		BaseViews.settle();
		Table table = table(installation, "Configurations");
		UI.waitUntil("the two configurations", () -> table.getItemCount() == 2);

		// Row 1 is the strict config, the one edited in the dialog.
		table.setSelection(1);
		UI.notify(table, SWT.Selection);
		String[] errors = new String[4];
		UI.whenShellOpens("Checkstyle Configuration", shell -> {
			List<Text> fields = UI.all(shell, Text.class);
			// The status label is the last label that is red or empty, fetched once before any
			// field changes.
			Label status = UI.all(shell, Label.class).stream().filter(each -> each.getForeground().equals(shell.getDisplay().getSystemColor(SWT.COLOR_RED)) || each.getText().isEmpty()).reduce((a, b) -> b).get();
			Button ok = UI.button(shell, "OK");
			// The dialog reports three errors in turn: an empty name, module XML without a name
			// that the DTD rejects, and the name of the existing team configuration. The last
			// keeps OK disabled.
			fields.get(0).setText("");
			UI.waitUntil("the empty name", () -> !status.getText().isEmpty());
			errors[0] = status.getText();
			fields.get(0).setText("team");
			fields.get(2).setText("<module/>");
			UI.waitUntil("the invalid XML", () -> status.getText().contains("not valid"));
			errors[1] = status.getText();
			fields.get(2).setText("<module name=\"Checker\"/>");
			UI.waitUntil("the duplicate", () -> status.getText().startsWith("Duplicate"));
			errors[2] = status.getText();
			assertFalse(ok.isEnabled());
			// A name used nowhere else makes the dialog valid.
			fields.get(0).setText("checker");
			UI.waitUntil("the valid configuration", () -> ok.isEnabled());
			UI.click(ok);
		});
		// Edit opens the dialog handled above; the error texts are asserted only after it closes.
		UI.click(button(installation, "Edit"));
		assertEquals("The name of Checkstyle configuration is not declared.", errors[0]);
		assertTrue(errors[2].contains("team"));
		UI.waitUntil("the dirty view", installation.view::isDirty);
		assertEquals("checker", table.getItem(1).getText());

		// Removing row 0 through the page's Remove leaves one row.
		table.setSelection(0);
		UI.notify(table, SWT.Selection);
		UI.click(button(installation, "Remove"));
		assertEquals(1, table.getItemCount());
	}

	@Test
	void editsTheEntriesOfTheSonarTeamGitAndMylynPages() throws Exception {
		EditInstallation installation = new EditInstallation();
		// Three configurations at once: Sonar properties with an escaped colon, a team project set
		// with one url, and git_v1 with one repository holding one project.
		open(installation, new LorrotorProfileConfiguration("sonar", "sonar.host.url=http\\://sonar.example\nsonar.login=dev\n"),
				new LorrotorProfileConfiguration("team", "<psf><url>http://scm.example/team.psf</url></psf>"),
				new LorrotorProfileConfiguration("git_v1", "<gitRepositories><gitRepository name=\"core\" url=\"https://git.example/core.git\"><project name=\"app\" path=\"app\"/></gitRepository></gitRepositories>"));

		installation.page("Sonar");
		BaseViews.settle();
		Table sonar = table(installation, "Configurations");
		assertEquals(2, sonar.getItemCount());
		// The order of the two Sonar rows is not relied on, so the sonar.login row is picked by
		// its text.
		sonar.setSelection(sonar.getItem(0).getText().equals("sonar.login") ? 0 : 1);
		UI.notify(sonar, SWT.Selection);
		UI.click(button(installation, "Remove"));
		assertEquals(List.of("sonar.host.url"), List.of(sonar.getItem(0).getText()));
		UI.waitUntil("the dirty view", installation.view::isDirty);

		installation.page("Team Project Sets");
		BaseViews.settle();
		Table team = table(installation, "Project Set");
		team.setSelection(0);
		UI.notify(team, SWT.Selection);
		String[] errors = new String[2];
		UI.whenShellOpens("Project Set", shell -> {
			Text url = UI.all(shell, Text.class).get(0);
			// The last label of the dialog serves as its status line.
			Label status = UI.all(shell, Label.class).stream().reduce((a, b) -> b).get();
			// A file URL without a host and a URL without a scheme each give their own error, read
			// right after setText.
			url.setText("file:/team.psf");
			errors[0] = status.getText();
			url.setText("scm.example/team.psf");
			errors[1] = status.getText();
			assertFalse(UI.button(shell, "OK").isEnabled());
			url.setText("http://scm.example/other.psf");
			UI.click(UI.button(shell, "OK"));
		});
		UI.click(button(installation, "Edit"));
		assertEquals("Hostname is not declared.", errors[0]);
		assertEquals("Please enter a valid url.", errors[1]);
		assertEquals("http://scm.example/other.psf", team.getItem(0).getText());

		installation.page("Git");
		BaseViews.settle();
		// The Git page's tree is the visible one with two columns, which sets it apart from the
		// page list tree.
		Tree git = UI.all(installation.part, Tree.class).stream().filter(each -> each.isVisible() && each.getColumnCount() == 2).findFirst().get();
		assertEquals(List.of("core"), EditInstallation.texts(git.getItems()));
		boolean[] prompted = { false };
		UI.whenShellOpens("Install required tooling?", shell -> {
			prompted[0] = true;
			UI.click(UI.button(shell, "No"));
		});
		// Add Repository prompts because the Git tooling is missing. The test answers No, then
		// removes the existing repository.
		UI.click(UI.button(installation.part, "Add Repository"));
		assertTrue(prompted[0], "the Git tooling is not in the launcher");
		git.setSelection(git.getItem(0));
		UI.notify(git, SWT.Selection);
		UI.click(button(installation, "Remove"));
		assertEquals(0, git.getItemCount());

		installation.page("Mylyn");
		BaseViews.settle();
		List<String> types = new ArrayList<String>();
		// The Install Tooling dialog's table lists the task repository types. They are collected
		// into types before Jira is selected by its index.
		UI.whenShellOpens("Install Tooling", shell -> {
			Table table = UI.all(shell, Table.class).get(0);
			for (TableItem each : table.getItems()) types.add(each.getText());
			table.setSelection(types.indexOf("Jira"));
			UI.notify(table, SWT.Selection);
			UI.click(UI.button(shell, "OK"));
		});
		UI.click(button(installation, "From Workspace"));
		// The dialog offers exactly two types, Bugzilla then Jira.
		assertEquals(List.of("Bugzilla", "Jira"), types);
		UI.waitUntil("the Jira tooling in the plan", () -> planned().contains(String.format(FEATURES, "mylyn.jira")));
	}

	@Test
	void offersToInstallTheToolingThatAnImportNeeds() throws Exception {
		EditInstallation installation = new EditInstallation();
		installation.page("Sonar");
		BaseViews.settle();
		// Answering Yes puts the Sonar tooling into the plan, which the wait below checks.
		UI.whenShellOpens("Install required tooling?", shell -> UI.click(UI.button(shell, "Yes")));
		UI.click(button(installation, "From Workspace"));
		UI.waitUntil("the tooling in the plan", () -> planned().contains(String.format(FEATURES, "sonar")));
	}

	@Test
	void aReopenedInstallationViewStartsWithTheTemplateProfileScheduled() throws Exception {
		EditInstallation installation = new EditInstallation();
		// A freshly built view has not scheduled the platform IDE feature.
		assertFalse(planned().contains("org.eclipse.platform.ide"));
		IWorkbenchPage page = installation.view.getSite().getPage();
		// The view is hidden, the slice changed to 4.31 and the view shown again. The slice
		// question on reopening is confirmed by pressing Select without picking a radio.
		page.hideView(installation.view);
		UI.waitForJobs();
		BaseViews.slice("4.31.0.20240301");
		UI.whenShellOpens("Select repository release", shell -> UI.click(UI.button(shell, "Select")));
		page.showView(EditInstallationView.VIEW_ID);
		// Reopening schedules the template profile's components, of which org.eclipse.platform.ide
		// is checked.
		UI.waitUntil("the template's components in the plan", () -> planned().contains("org.eclipse.platform.ide"));
		UI.waitForJobs();
		new EditInstallation();
	}

	@Test
	void showsTheConfigurationsOfATeamProfileReadOnlyInTheInfoPanelAndForEditing() throws Exception {
		// Logged in as anna to see Team Alpha's profiles; the finally block logs out again.
		BaseViews.login("anna");
		try {
			Tree tree = BaseViews.viewer(BaseViews.show(ProfilesTest.PROFILES)).getTree();
			// Clicking the profile's Workspace Provisioning child makes the info panel show its
			// configurations in tabs.
			BaseViews.click(BaseViews.item(tree, "Team Profiles", "Team Alpha", "Team", "Alpha Quality", "Workspace Provisioning"), false);
			BaseViews.settle();
			Composite info = BaseViews.composite(BaseViews.show(InfoPanelTest.INFO));
			TabFolder folder = UI.all(info, TabFolder.class).get(0);
			TabItem launching = Stream.of(folder.getItems()).filter(each -> "Launching".equals(each.getText())).findFirst().get();
			// The first Text of the Launching tab holds the team value -Xmx1g and cannot be edited
			// in the panel.
			Text vmArgs = UI.all((Composite) launching.getControl(), Text.class).get(0);
			assertEquals("-Xmx1g", vmArgs.getText());
			assertFalse(vmArgs.getEditable());

			EditInstallation installation = new EditInstallation();
			// The alpha-quality profile of team database alpha is wrapped in a LocalProfile and
			// shown in the editing view.
			installation.view.showProfile(new LocalProfile(EditInstallation.OMA.getMonsoon().getTeamDB("alpha").getProfile("alpha-quality"), true, "alpha"));
			UI.waitForJobs();
			installation.page("Launching");
			BaseViews.settle();
			// The same -Xmx1g appears in the editing view.
			UI.waitUntil("the team profile's launching configuration", () -> "-Xmx1g".equals(texts(installation).get(0).getText()));
		} finally {
			BaseViews.login(null);
		}
	}

	/**
	 * Shows a profile with these configurations in the view, as File > Open Profile does with its
	 * file.
	 */
	private void open(EditInstallation installation, ILorrotorProfileConfiguration... configurations) throws Exception {
		// One component is planned so the saved file holds a plan.
		installation.add("com.lorrotor.demo.jdt.feature.group");
		File file = new File(folder, "configured.lorrotor");
		installation.saveAs(file);
		// The saved profile is read, its configurations replaced by the given ones, and the file
		// overwritten with the serialized result.
		ILorrotorProfile profile = SaveInstallationTest.read(file);
		profile.setConfigurations(List.of(configurations));
		Files.writeString(file.toPath(), Monsoon.serialize(profile));
		installation.view.showProfile(LocalProfileFactory.read(file, EditInstallation.OMA.getMonsoon()));
		UI.waitForJobs();
	}

	private static Table table(EditInstallation installation, String column) {
		// The first visible table whose first column header equals the text. get() throws
		// NoSuchElementException when none matches.
		return UI.all(installation.part, Table.class).stream().filter(each -> each.isVisible() && each.getColumnCount() > 0 && column.equals(each.getColumn(0).getText())).findFirst().get();
	}

	/**
	 * @return the button of the page shown: every page has its Edit, Remove and From Workspace
	 */
	private static Button button(EditInstallation installation, String text) {
		// The first visible button with exactly this text. NoSuchElementException if the page
		// shown has none.
		return UI.all(installation.part, Button.class).stream().filter(each -> each.isVisible() && text.equals(each.getText())).findFirst().get();
	}

	private static List<String> planned() {
		// Ids in the order the plan manager returns its items.
		return Stream.of(EditInstallation.OMA.getPlanManager().getItems()).map(IMonsoonComponent::getId).toList();
	}

	private static List<Text> texts(EditInstallation installation) {
		// A Text counts when its style has SWT.MULTI or SWT.V_SCROLL, so single-line fields and
		// fields of hidden pages are left out.
		return UI.all(installation.part, Text.class).stream().filter(each -> each.isVisible() && (each.getStyle() & (SWT.MULTI | SWT.V_SCROLL)) != 0).toList();
	}
}
