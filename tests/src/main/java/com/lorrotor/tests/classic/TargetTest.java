/*
 * Sets the target Eclipse through the operation manager, reads the features installed there, and
 * checks how the target's validation depends on the operation type. With a target set, installed
 * features that are up to date drop out of the dependencies; for a platform install, only an empty
 * or new absolute folder is accepted as the target.
 */
package com.lorrotor.tests.classic;

import static com.lorrotor.tests.classic.Classic.ids;
import static com.lorrotor.tests.classic.Classic.prefs;
import static com.lorrotor.tests.classic.Classic.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.yan.core.model.IFeature;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.OperationType;
import com.lorrotor.yim.core.operation.Validator;
import com.lorrotor.yim.core.target.TargetAnalyzer;
import com.lorrotor.yim.core.util.DependencyFinderUtil;
import com.lorrotor.yim.core.util.TargetUtil;

/**
 * The target Eclipse: validated for the operation type, and its installed features read.
 */
class TargetTest {

	private final OperationManager om = OperationManager.getInstance();

	@AfterEach
	void reset() {
		Classic.reset();
	}

	@Test
	void readsTheFeaturesInstalledInTheTargetsEclipseFolder() throws Exception {
		String target = Classic.target();
		assertTrue(om.setTargetSite(target).isOK());
		// The target site is stored as the file URI of the eclipse subfolder, not of the folder
		// given.
		assertEquals(new File(target, "eclipse").toURI().toString(), TargetUtil.getTargetSite());

		TargetAnalyzer analyzer = TargetAnalyzer.getInstance();
		Set<String> installed = new TreeSet<String>();
		for (IFeature each : analyzer.readTargetSite().getFeatures()) {
			installed.add(each.getId() + "_" + each.getVersion());
		}
		// Both the unpacked feature folders and the jarred editor feature are read, each with its
		// own version.
		assertEquals(Set.of("org.eclipse.platform_3.3.0", "org.ex.base_1.0.0", "org.ex.editor_0.9.0"), installed);
		assertTrue(analyzer.isUpToDate("org.ex.base", new PluginVersionIdentifier("1.0.0")));
		// The installed editor is 0.9.0, so it is not up to date against 1.0.0, while base is.
		assertFalse(analyzer.isUpToDate("org.ex.editor", new PluginVersionIdentifier("1.0.0")));
		assertFalse(analyzer.isInstalled("org.ex.web"));

		Classic.useMedium();
		// Base is already installed at the medium's version and drops out; the editor stays
		// because its installed version is older.
		assertEquals(Set.of("org.ex.editor", "org.ex.editor.source"), ids(DependencyFinderUtil.findDependencies(new Object[] { ref("org.ex.suite") }, null)));
	}

	@Test
	void acceptsAnEclipseToAddToAndAnEmptyOrNewFolderForAPlatformInstall() throws Exception {
		String target = Classic.target();
		String notEclipse = new File(target, "eclipse/plugins").toString();
		// The plugins folder inside the Eclipse is rejected as a target, and a folder that does
		// not exist is flagged as missing.
		assertTrue(om.setTargetSite(notEclipse).matches(IStatus.ERROR));
		assertTrue(Validator.isTargetMissing(om.setTargetSite(target + "-gone")));
		// Neither rejected path is stored; the preference still holds its default.
		assertEquals("", prefs().getString("TARGET_SITE"));

		OperationType.write(OperationType.PLATFORM);
		// For a platform install, the existing Eclipse and a relative path are both rejected.
		assertTrue(om.setTargetSite(target).matches(IStatus.ERROR));
		assertTrue(om.setTargetSite("relative/eclipse").matches(IStatus.ERROR));
		String empty = Files.createTempDirectory("empty").toString();
		assertTrue(om.setTargetSite(empty).isOK());
		// A folder that does not exist yet is accepted with INFO severity and stored as given.
		IStatus newFolder = om.setTargetSite(empty + "/new");
		assertEquals(IStatus.INFO, newFolder.getSeverity());
		assertEquals(empty + "/new", prefs().getString("TARGET_SITE"));
	}
}
