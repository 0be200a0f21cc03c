/*
 * Keeps the medium's built-in scenarios apart from the user's own: user scenarios are added,
 * renamed, stored in an internal file, exported to an XML file and imported back. Import accepts
 * only complete scenarios and leaves the list empty on broken XML. Each test removes the user
 * scenarios before the settings are put back.
 */
package com.lorrotor.tests.classic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.yim.core.internal.scenario.ScenarioUtil;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.IScenarioListener;
import com.lorrotor.yim.core.scenario.Scenario;
import com.lorrotor.yim.core.scenario.ScenarioManager;

/**
 * Built-in scenarios of the medium and the user's own: added, renamed, removed, exported and
 * imported.
 */
class ScenarioTest {

	private final ScenarioManager scenarios = ScenarioManager.getInstance();

	@AfterEach
	void reset() {
		// User scenarios are cleared here because Classic.reset() does not touch them, and they
		// would otherwise carry over to the next test.
		scenarios.clearUserDefined();
		Classic.reset();
	}

	/**
	 * Keeps the order, so the assertions also check that built-in scenarios come before user ones.
	 */
	private static List<String> names(IScenario[] all) {
		List<String> result = new ArrayList<String>();
		for (IScenario each : all) {
			result.add(each.getName());
		}
		return result;
	}

	@Test
	void keepsUserScenariosBesideTheBuiltInOnesAndExportsAndImportsThem() throws Exception {
		Classic.useMedium();
		// Only "Editing" is built in, because the medium's scenario without features is skipped.
		assertEquals(List.of("Editing"), names(scenarios.getBuiltIn()));
		int[] changes = { 0 };
		IScenarioListener listener = () -> changes[0]++;
		scenarios.addScenarioListener(listener);
		try {
			// The ampersand checks that a name survives being written to XML and read back.
			Scenario mine = new Scenario("Mine & yours", "Base only", new String[] { "org.ex.base" });
			scenarios.addUserDefined(mine);
			scenarios.addUserDefined(new Scenario("Web", "Pages", new String[] { "org.ex.web", "org.ex.base" }));
			scenarios.rename(mine, "Ours & theirs");
			// Renaming a built-in scenario leaves it unchanged, so the list still begins with
			// "Editing".
			scenarios.rename(scenarios.getBuiltIn()[0], "Not mine");
			assertEquals(List.of("Editing", "Ours & theirs", "Web"), names(scenarios.getAll()));
			// The internal file holds only the user's scenarios, under their new names.
			assertEquals(List.of("Ours & theirs", "Web"), names(ScenarioUtil.readFromInternalFile()));
			// Three changes: two additions and the rename of the user's scenario; the attempt on
			// the built-in one does not notify.
			assertEquals(3, changes[0]);

			Path file = Files.createTempFile("scenarios", ".xml");
			assertTrue(scenarios.exportExternal(file.toString()).isOK());
			scenarios.removeUserDefined(scenarios.getScenarioByName("Web"));
			assertNull(scenarios.getScenarioByName("Web"));
			List<IScenario> imported = new ArrayList<IScenario>();
			try (InputStream in = new FileInputStream(file.toFile())) {
				// Reads the exported file into a fresh list, which is then added back after all
				// user scenarios are cleared.
				assertTrue(ScenarioManager.loadFromXML(in, imported).isOK());
			}
			scenarios.clearUserDefined();
			scenarios.addUserDefined(imported.toArray(new IScenario[0]));
		} finally {
			scenarios.removeScenarioListener(listener);
		}
		IScenario web = scenarios.getScenarioByName("Web");
		// The round trip through the file keeps the description and the order of the features.
		assertEquals("Pages", web.getDescription());
		assertEquals(List.of("org.ex.web", "org.ex.base"), List.of(web.getFeatures()));
		assertNotNull(scenarios.getScenarioByName("Ours & theirs"));
	}

	@Test
	void importsOnlyScenariosWithNameIdAndFeatures() {
		List<IScenario> imported = new ArrayList<IScenario>();
		// Of the three scenarios, only the first has an id, a name and a feature; the other two
		// are skipped without an error status.
		String xml = "<scenarios><scenario id=\"a\" name=\"A\"><feature id=\"f\"/></scenario><scenario name=\"No id\"><feature id=\"f\"/></scenario>"
				+ "<scenario id=\"c\" name=\"No features\"/></scenarios>";
		assertTrue(ScenarioManager.loadFromXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), imported).isOK());
		assertEquals(List.of("A"), names(imported.toArray(new IScenario[0])));

		// The list still holds "A" before this call; the test expects unclosed XML to give an
		// ERROR status and to leave the list empty.
		IStatus broken = ScenarioManager.loadFromXML(new ByteArrayInputStream("<scenarios>".getBytes(StandardCharsets.UTF_8)), imported);
		assertTrue(broken.matches(IStatus.ERROR));
		assertTrue(imported.isEmpty());
	}
}
