/*
 * Builds one temporary folder holding an install medium under dist and a target Eclipse under
 * target/eclipse, and lets the classic tests point the program at them and put its settings back
 * afterwards. root() writes both trees on its first call and returns the same path on every later
 * call, so all test classes in one run share the same files. A test calls useMedium() or target()
 * before it reads features through ref(), and calls reset() in its @AfterEach so the next test
 * starts with default preferences, an empty schedule and no cached target analysis. ids() and
 * idList() turn feature references into ids for the assertions.
 */
package com.lorrotor.tests.classic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.update.core.IFeatureReference;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.target.TargetAnalyzer;
import com.lorrotor.yim.core.util.ModelUtil;

/**
 * The install medium and the target Eclipse of the classic tests, written into a temp folder, and
 * the settings the tests change.
 */
final class Classic {

	/**
	 * The %tools and %tools.text names are keys looked up in distribution.properties, which
	 * writeMedium writes, so MediumTest expects "Tools" and "Everyday tools". org.ex.web is marked
	 * contained="false", which the containment filter in ScheduleTest relies on. The scenario
	 * s.none has no features, and MediumTest expects only one scenario to be read.
	 */
	static final String DISTRIBUTION = """
			<distribution version="2.1.0" name="Example" platform="linux-gtk">
				<group id="g.tools" name="%tools">
					<description>%tools.text</description>
					<feature id="org.ex.base"/>
					<feature id="org.ex.editor"/>
					<group id="g.web" name="Web">
						<feature id="org.ex.web" contained="false"/>
					</group>
				</group>
				<scenario id="s.edit" name="Editing">
					<description>Edit text and pages</description>
					<feature id="org.ex.editor"/>
					<feature id="org.ex.web"/>
				</scenario>
				<scenario id="s.none" name="Nothing"/>
			</distribution>
			""";

	/** Features of the medium's site: id, label and the feature.xml content inside the feature element. */
	private static final String[][] FEATURES = {
			{ "org.ex.base", "Base Tools", "<plugin id=\"org.ex.base.core\" version=\"1.0.0\"/>" },
			{ "org.ex.editor", "Text Editor", "<description>Edits plain text files</description><requires><import feature=\"org.ex.base\"/></requires>" },
			{ "org.ex.editor.source", "Text Editor Source", "" },
			{ "org.ex.web", "Web Tools", "<requires><import plugin=\"org.ex.base.core\"/></requires>" },
			{ "org.ex.suite", "Suite", "<includes id=\"org.ex.editor\" version=\"1.0.0\"/>" },
			{ "org.ex.lost", "Lost", "<includes id=\"org.ex.absent\" version=\"1.0.0\"/>" },
			{ "org.ex.needy", "Needy", "<requires><import plugin=\"org.ex.absent.core\"/></requires>" } };

	/**
	 * Set once and kept for the whole run; the folder is not deleted, so a test that writes into
	 * it changes what later tests see.
	 */
	private static Path root;

	private Classic() {
	}

	/**
	 * Synchronized so that two first callers cannot create and fill two separate folders; only the
	 * first call writes the medium and the target.
	 */
	static synchronized Path root() throws IOException {
		if (root == null) {
			root = Files.createTempDirectory("classic");
			writeMedium(root.resolve("dist"));
			writeTarget(root.resolve("target/eclipse"));
		}
		return root;
	}

	/**
	 * Uses the medium as the program does: the included distribution off, then the medium set.
	 */
	static String useMedium() throws IOException {
		// The included distribution is switched off before the medium is set; MediumTest counts
		// one medium change for each of these two steps.
		String medium = root().resolve("dist").toString();
		OperationManager.getInstance().setUseIncludedDist(false);
		// The calling test fails here if the medium is rejected, so a broken medium shows up at
		// setup instead of in a later assertion.
		assertTrue(OperationManager.getInstance().setInstallMedium(medium).isOK());
		return medium;
	}

	static String target() throws IOException {
		// Returns the folder that contains eclipse, not eclipse itself; TargetTest expects the
		// program to resolve the site to the eclipse subfolder.
		return root().resolve("target").toString();
	}

	static IFeatureReference ref(String id) {
		return ModelUtil.getFeatureRefFromMedium(id);
	}

	/**
	 * A TreeSet, so neither order nor duplicates affect the comparison with Set.of; each element
	 * must be an IFeatureReference or the cast throws.
	 */
	static TreeSet<String> ids(Object[] refs) {
		TreeSet<String> result = new TreeSet<String>();
		for (Object each : refs) {
			result.add(ModelUtil.getFeatureId((IFeatureReference) each));
		}
		return result;
	}

	/**
	 * Keeps order and duplicates, for tests that check the order in which features come back.
	 */
	static List<String> idList(IFeatureReference[] refs) {
		List<String> result = new ArrayList<String>();
		for (IFeatureReference each : refs) {
			result.add(ModelUtil.getFeatureId(each));
		}
		return result;
	}

	static Preferences prefs() {
		return YimPlugin.getDefault().getPluginPreferences();
	}

	/**
	 * Puts back the settings the tests change and empties the schedule.
	 */
	static void reset() {
		// Only these keys are restored to their defaults; a test that changes any other preference
		// has to add its key here, or the change carries over to later tests.
		for (String key : new String[] { "INSTALL_MEDIUM", "INSTALL_MEDIUM_ID", "USE_INCLUDED_DIST", "TARGET_SITE", "OPERATION_TYPE", "SUBSCRIPTION_USER", "SUBSCRIPTION_PASSWORD_ENC" }) {
			prefs().setToDefault(key);
		}
		// The schedule is cleared and the target analysis invalidated after the preferences, so
		// the next test reads the target again instead of getting a cached result.
		OperationManager.getInstance().clearSchedule();
		TargetAnalyzer.getInstance().invalidate();
	}

	/**
	 * Each entry of FEATURES becomes a jar with a single feature.xml, for example org.ex.base goes
	 * to features/org.ex.base_1.0.0.jar, and site.xml lists every jar in FEATURES order by
	 * relative url, the order MediumTest expects. The distribution feature and plugin jars are
	 * written but not listed in site.xml.
	 */
	private static void writeMedium(Path dist) throws IOException {
		StringBuilder site = new StringBuilder("<site>\n");
		for (String[] each : FEATURES) {
			String file = "features/" + each[0] + "_1.0.0.jar";
			jar(dist.resolve(file), "feature.xml", feature(each[0], "1.0.0", each[1], each[2]));
			site.append("<feature url=\"").append(file).append("\" id=\"").append(each[0]).append("\" version=\"1.0.0\"/>\n");
		}
		write(dist.resolve("site.xml"), site.append("</site>\n").toString());
		write(dist.resolve("distribution.xml"), DISTRIBUTION);
		write(dist.resolve("distribution.properties"), "tools=Tools\ntools.text=Everyday tools\n");
		jar(dist.resolve("features/com.lorrotor.distribution_1.0.0.jar"), "feature.xml", feature("com.lorrotor.distribution", "1.0.0", "Distribution", ""));
		jar(dist.resolve("plugins/com.lorrotor.distribution_1.0.0.jar"), "plugin.properties", "");
	}

	/**
	 * An Eclipse 3.3 with the base feature as on the medium and an older editor feature, jarred.
	 */
	private static void writeTarget(Path eclipse) throws IOException {
		// The base feature is written as an unpacked folder and the editor as a jar, so both
		// layouts are read; the editor's 0.9.0 is older than the medium's 1.0.0, which TargetTest
		// uses for its up-to-date checks.
		write(eclipse.resolve(".eclipseproduct"), "name=Eclipse Platform\nid=org.eclipse.platform\nversion=3.3.0\n");
		Files.createDirectories(eclipse.resolve("plugins"));
		write(eclipse.resolve("features/org.eclipse.platform_3.3.0/feature.xml"), feature("org.eclipse.platform", "3.3.0", "Platform", ""));
		write(eclipse.resolve("features/org.ex.base_1.0.0/feature.xml"), feature("org.ex.base", "1.0.0", "Base Tools", ""));
		jar(eclipse.resolve("features/org.ex.editor_0.9.0.jar"), "feature.xml", feature("org.ex.editor", "0.9.0", "Text Editor", ""));
	}

	/**
	 * Values are put in as they stand, with no escaping, so they must not contain quotes or angle
	 * brackets; feature("a", "1.0.0", "A", "") gives <feature id="a" version="1.0.0"
	 * label="A"></feature> and a newline.
	 */
	static String feature(String id, String version, String label, String content) {
		return "<feature id=\"" + id + "\" version=\"" + version + "\" label=\"" + label + "\">" + content + "</feature>\n";
	}

	/**
	 * Creates any missing parent folders and replaces the content of an existing file.
	 */
	static void write(Path file, String content) throws IOException {
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes exactly one entry; closing the JarOutputStream in the try-with-resources finishes the
	 * archive, and empty content gives an entry of zero bytes.
	 */
	private static void jar(Path file, String entry, String content) throws IOException {
		Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file); JarOutputStream jar = new JarOutputStream(out)) {
			jar.putNextEntry(new ZipEntry(entry));
			jar.write(content.getBytes(StandardCharsets.UTF_8));
		}
	}
}
