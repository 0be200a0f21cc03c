package com.lorrotor.tests.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.yim.core.profile.LocalProfileFactory;

/**
 * The workspace provisioning tabs of the Eclipse Installation view in the launcher.
 */
class ProvisioningTest {

	private static final String FEATURES = "com.lorrotor.provisioning.%s.feature.group";

	private final File folder = EditInstallation.folder();

	@Test
	void showsOneTabPerPageAndTheWorkspacePagesAsToolsToSchedule() throws Exception {
		EditInstallation installation = new EditInstallation();
		Tree pages = UI.all(installation.part, Tree.class).get(0);
		assertEquals(List.of("Installed Components", "Update Strategy", "Checkstyle", "Git", "Launching", "Mylyn", "Preferences", "Sonar", "Team Project Sets", "Workspace Provisioning"), EditInstallation.texts(pages.getItems()));

		installation.page("Workspace Provisioning");
		BaseViews.settle();
		Button tool = UI.button(installation.part, "Mylyn Builds");
		tool.setSelection(true);
		UI.notify(tool, SWT.Selection);
		UI.waitUntil("the tooling in the plan", () -> planned().contains(String.format(FEATURES, "mylynbuilds")));
		UI.waitForJobs();
		assertTrue(tool.getSelection());

		tool.setSelection(false);
		UI.notify(tool, SWT.Selection);
		UI.waitUntil("the tooling out of the plan", () -> !planned().contains(String.format(FEATURES, "mylynbuilds")));

		installation.add(String.format(FEATURES, "mylynbuilds"));
		UI.waitUntil("the check following the plan", tool::getSelection);
	}

	@Test
	void savesTheEditedConfigurationsWithTheirToolingAndShowsThemAgain() throws Exception {
		EditInstallation installation = new EditInstallation();
		installation.add("com.lorrotor.demo.jdt.feature.group");
		installation.page("Launching");
		BaseViews.settle();
		List<Text> launching = texts(installation);
		launching.get(0).setText("-Xmx2g");
		Label hint = UI.all(installation.part, Label.class).stream().filter(each -> each.isVisible() && each.getText().contains("one argument per line")).findFirst().orElse(null);
		assertEquals(null, hint);
		launching.get(1).setText("-clean -showlocation");
		UI.waitUntil("the hint", () -> UI.all(installation.part, Label.class).stream().anyMatch(each -> each.getText().contains("one argument per line")));
		installation.page("Preferences");
		BaseViews.settle();
		texts(installation).get(0).setText("org.eclipse.ui.editors/lineNumberRuler=true");
		UI.waitUntil("the dirty view", installation.view::isDirty);

		File file = new File(folder, "provisioned.lorrotor");
		installation.saveAs(file);
		ILorrotorProfile saved = SaveInstallationTest.read(file);
		assertEquals(List.of("launching", "preferences"), saved.getConfigurations().stream().map(ILorrotorProfileConfiguration::getId).sorted().toList());
		assertTrue(SaveInstallationTest.ids(saved).containsAll(List.of(String.format(FEATURES, "launching"), String.format(FEATURES, "preferences"))));

		installation.view.resetView();
		UI.waitForJobs();
		installation.page("Launching");
		BaseViews.settle();
		assertEquals("", texts(installation).get(0).getText());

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
		installation.add("com.lorrotor.demo.jdt.feature.group");
		File file = new File(folder, "checkstyle.lorrotor");
		installation.saveAs(file);
		ILorrotorProfile profile = SaveInstallationTest.read(file);
		String team = "<csconfig><name>team</name><description>The team's checks</description><checkstyleversion>4.x</checkstyleversion>"
				+ "<configuration>&lt;module name=\"Checker\"/&gt;</configuration>"
				+ "<config name=\"strict\" description=\"\" checkstyleversion=\"4.x\">&lt;module name=\"Checker\"&gt;&lt;module name=\"TreeWalker\"/&gt;&lt;/module&gt;</config></csconfig>";
		profile.setConfigurations(List.of(new LorrotorProfileConfiguration("checkstyle", team)));
		Files.writeString(file.toPath(), Monsoon.serialize(profile));
		installation.view.showProfile(LocalProfileFactory.read(file, EditInstallation.OMA.getMonsoon()));
		UI.waitForJobs();
		installation.page("Checkstyle");
		BaseViews.settle();
		Table table = UI.all(installation.part, Table.class).stream().filter(each -> each.getColumnCount() > 0 && "Configurations".equals(each.getColumn(0).getText())).findFirst().get();
		UI.waitUntil("the two configurations", () -> table.getItemCount() == 2);

		table.setSelection(1);
		UI.notify(table, SWT.Selection);
		String[] errors = new String[4];
		UI.whenShellOpens("Checkstyle Configuration", shell -> {
			List<Text> fields = UI.all(shell, Text.class);
			Label status = UI.all(shell, Label.class).stream().filter(each -> each.getForeground().equals(shell.getDisplay().getSystemColor(SWT.COLOR_RED)) || each.getText().isEmpty()).reduce((a, b) -> b).get();
			Button ok = UI.button(shell, "OK");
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
			fields.get(0).setText("checker");
			UI.waitUntil("the valid configuration", () -> ok.isEnabled());
			UI.click(ok);
		});
		UI.click(UI.button(installation.part, "Edit"));
		assertEquals("The name of Checkstyle configuration is not declared.", errors[0]);
		assertTrue(errors[2].contains("team"));
		UI.waitUntil("the dirty view", installation.view::isDirty);
		assertEquals("checker", table.getItem(1).getText());

		table.setSelection(0);
		UI.notify(table, SWT.Selection);
		UI.click(UI.button(installation.part, "Remove"));
		assertEquals(1, table.getItemCount());
	}

	@Test
	void offersToInstallTheToolingThatAnImportNeeds() throws Exception {
		EditInstallation installation = new EditInstallation();
		installation.page("Sonar");
		BaseViews.settle();
		UI.whenShellOpens("Install required tooling?", shell -> UI.click(UI.button(shell, "Yes")));
		UI.click(UI.all(installation.part, Button.class).stream().filter(each -> each.isVisible() && "From Workspace".equals(each.getText())).findFirst().get());
		UI.waitUntil("the tooling in the plan", () -> planned().contains(String.format(FEATURES, "sonar")));
	}

	@Test
	void showsTheConfigurationsOfAProfileReadOnlyInTheInfoPanel() throws Exception {
		BaseViews.login("anna");
		try {
			Tree tree = BaseViews.viewer(BaseViews.show(ProfilesTest.PROFILES)).getTree();
			BaseViews.click(BaseViews.item(tree, "Team Profiles", "Team Alpha", "Team", "Alpha Quality", "Workspace Provisioning"), false);
			BaseViews.settle();
			Composite info = BaseViews.composite(BaseViews.show(InfoPanelTest.INFO));
			TabFolder folder = UI.all(info, TabFolder.class).get(0);
			TabItem launching = Stream.of(folder.getItems()).filter(each -> "Launching".equals(each.getText())).findFirst().get();
			Text vmArgs = UI.all((Composite) launching.getControl(), Text.class).get(0);
			assertEquals("-Xmx1g", vmArgs.getText());
			assertFalse(vmArgs.getEditable());
		} finally {
			BaseViews.login(null);
		}
	}

	private static List<String> planned() {
		return Stream.of(EditInstallation.OMA.getPlanManager().getItems()).map(IMonsoonComponent::getId).toList();
	}

	private static List<Text> texts(EditInstallation installation) {
		return UI.all(installation.part, Text.class).stream().filter(each -> each.isVisible() && (each.getStyle() & (SWT.MULTI | SWT.V_SCROLL)) != 0).toList();
	}
}
