/*
 * Stand-in, part of the classic generation's stand-ins (stubs/classic): makes the classic target
 * Eclipse that the classic core reads and installs into, from the sources in stubs/classic/eclipse.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Part of the classic stand-ins: writes an Eclipse 3.3 style installation, the target of the
 * classic install manager:
 * <ul>
 * <li>the files of the sources folder (<code>.eclipseproduct</code>,
 * <code>configuration/config.ini</code>), its features as <code>features/&lt;id&gt;_&lt;version&gt;</code>
 * with a manifest-only bundle <code>plugins/&lt;id&gt;_&lt;version&gt;.jar</code> for each of their
 * plugin entries;</li>
 * <li>the platform that runs the Update Manager's standalone application: every bundle of the
 * bundles folder as <code>plugins/&lt;symbolic name&gt;_&lt;version&gt;.jar</code>, fragments of
 * org.eclipse.core.runtime and org.eclipse.update.configurator with the classes'
 * <code>IPlatformRunnable</code> and <code>UpdateURLDecoder</code>, the bundle
 * <code>com.lorrotor.stubs.classic.reconciler</code> that installs the plug-ins the Update Manager
 * installed (as Eclipse 3.x's configurator did), the feature <code>org.eclipse.platform</code> 3.3.2 holding them, and their
 * <code>osgi.bundles</code> appended to config.ini;</li>
 * <li><code>startup.jar</code>: the Equinox launcher with the classes'
 * <code>org.eclipse.core.launcher.Main</code>.</li>
 * </ul>
 * Run as a source file: <code>java TargetEclipse.java &lt;sources folder&gt; &lt;bundles folder&gt;
 * &lt;classes folder&gt; &lt;target folder&gt;</code>.
 */
public class TargetEclipse {

	private static final String LAUNCHER = "org.eclipse.equinox.launcher"; //$NON-NLS-1$

	private static final String FRAMEWORK = "org.eclipse.osgi"; //$NON-NLS-1$

	/**
	 * The bundle that installs, at start, the plug-ins the Update Manager installed since the last
	 * start, as Eclipse 3.x's configurator did; its package of the classes holds its activator.
	 */
	private static final String RECONCILER = "com.lorrotor.stubs.classic.reconciler"; //$NON-NLS-1$

	/**
	 * The fragments that give today's bundles back what org.eclipse.update.core 3.2.800 needs of
	 * Eclipse 3.x: fragment id, host, package folder of the classes.
	 */
	private static final String[][] FRAGMENTS = { //
			{ "com.lorrotor.stubs.classic.runtime", "org.eclipse.core.runtime", "org/eclipse/core/runtime" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "com.lorrotor.stubs.classic.configurator", "org.eclipse.update.configurator", "org/eclipse/update/internal/configurator" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** The bundles the platform starts, with their osgi.bundles start specification. */
	private static final Map<String, String> STARTS = Map.of( //
			"org.eclipse.equinox.common", "@2:start", //$NON-NLS-1$ //$NON-NLS-2$
			"org.apache.felix.scr", "@2:start", //$NON-NLS-1$ //$NON-NLS-2$
			"org.eclipse.update.configurator", "@3:start", //$NON-NLS-1$ //$NON-NLS-2$
			"org.eclipse.core.runtime", "@start"); //$NON-NLS-1$ //$NON-NLS-2$

	public static void main(String[] args) throws Exception {
		File sources = new File(args[0]);
		File bundles = new File(args[1]);
		File classes = new File(args[2]);
		File target = new File(args[3]);
		delete(target);
		File plugins = new File(target, "plugins"); //$NON-NLS-1$
		File features = new File(target, "features"); //$NON-NLS-1$
		plugins.mkdirs();
		features.mkdirs();
		Files.copy(new File(sources, ".eclipseproduct").toPath(), new File(target, ".eclipseproduct").toPath()); //$NON-NLS-1$ //$NON-NLS-2$
		new File(target, "configuration").mkdirs(); //$NON-NLS-1$
		File configIni = new File(target, "configuration/config.ini"); //$NON-NLS-1$
		Files.copy(new File(sources, "configuration/config.ini").toPath(), configIni.toPath()); //$NON-NLS-1$

		for (File folder : new File(sources, "features").listFiles(File::isDirectory)) { //$NON-NLS-1$
			Element feature = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, "feature.xml")).getDocumentElement(); //$NON-NLS-1$
			File installed = new File(features, feature.getAttribute("id") + "_" + feature.getAttribute("version")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			installed.mkdirs();
			for (File each : folder.listFiles()) {
				Files.copy(each.toPath(), new File(installed, each.getName()).toPath());
			}
			NodeList entries = feature.getElementsByTagName("plugin"); //$NON-NLS-1$
			for (int i = 0; i < entries.getLength(); i++) {
				Element plugin = (Element) entries.item(i);
				String id = plugin.getAttribute("id"); //$NON-NLS-1$
				String version = plugin.getAttribute("version"); //$NON-NLS-1$
				openJar(new File(plugins, id + "_" + version + ".jar"), //$NON-NLS-1$ //$NON-NLS-2$
						manifest(id, version, feature.getAttribute("label"), feature.getAttribute("provider-name"))).close(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		StringBuilder platform = new StringBuilder();
		StringBuilder osgiBundles = new StringBuilder();
		File[] jars = bundles.listFiles((folder, name) -> name.endsWith(".jar")); //$NON-NLS-1$
		Arrays.sort(jars);
		for (File jar : jars) {
			Attributes manifest;
			try (JarFile file = new JarFile(jar)) {
				manifest = file.getManifest() == null ? null : file.getManifest().getMainAttributes();
			}
			String name = manifest == null ? null : manifest.getValue("Bundle-SymbolicName"); //$NON-NLS-1$
			if (name == null) {
				continue;
			}
			String id = name.split(";")[0].trim(); //$NON-NLS-1$
			String version = manifest.getValue("Bundle-Version"); //$NON-NLS-1$
			if (LAUNCHER.equals(id)) {
				writeStartupJar(jar, classes, new File(target, "startup.jar")); //$NON-NLS-1$
				continue;
			}
			Files.copy(jar.toPath(), new File(plugins, id + "_" + version + ".jar").toPath()); //$NON-NLS-1$ //$NON-NLS-2$
			platform.append("   <plugin id=\"" + id + "\" version=\"" + version + "\" unpack=\"false\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (!FRAMEWORK.equals(id)) {
				osgiBundles.append(osgiBundles.length() == 0 ? "" : ",").append(id).append(STARTS.getOrDefault(id, "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}

		for (String[] each : FRAGMENTS) {
			Manifest fragment = manifest(each[0], "1.0.0", "Eclipse 3.x classes for the Update Manager", "Lorrotor"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fragment.getMainAttributes().putValue("Fragment-Host", each[1]); //$NON-NLS-1$
			try (JarOutputStream out = openJar(new File(plugins, each[0] + "_1.0.0.jar"), fragment)) { //$NON-NLS-1$
				addClasses(out, classes, each[2]);
			}
			platform.append("   <plugin id=\"" + each[0] + "\" version=\"1.0.0\" fragment=\"true\" unpack=\"false\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
			osgiBundles.append(",").append(each[0]); //$NON-NLS-1$
		}

		Manifest reconciler = manifest(RECONCILER, "1.0.0", "Eclipse 3.x configurator: installs the installed plug-ins", "Lorrotor"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		reconciler.getMainAttributes().putValue("Bundle-Activator", RECONCILER + ".Activator"); //$NON-NLS-1$ //$NON-NLS-2$
		reconciler.getMainAttributes().putValue("Import-Package", "org.osgi.framework,org.osgi.framework.wiring"); //$NON-NLS-1$ //$NON-NLS-2$
		try (JarOutputStream out = openJar(new File(plugins, RECONCILER + "_1.0.0.jar"), reconciler)) { //$NON-NLS-1$
			addClasses(out, classes, RECONCILER.replace('.', '/'));
		}
		platform.append("   <plugin id=\"" + RECONCILER + "\" version=\"1.0.0\" unpack=\"false\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		osgiBundles.append(",").append(RECONCILER).append("@3:start"); //$NON-NLS-1$ //$NON-NLS-2$

		File platformFeature = new File(features, "org.eclipse.platform_3.3.2"); //$NON-NLS-1$
		platformFeature.mkdirs();
		Files.writeString(new File(platformFeature, "feature.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<!-- Stand-in, part of the classic target Eclipse (stubs/classic): its platform feature, whose version the classic core's" //$NON-NLS-1$
				+ " Validator checks (3.1 to 3.3); made by TargetEclipse.java. -->\n" //$NON-NLS-1$
				+ "<feature id=\"org.eclipse.platform\" label=\"Eclipse Platform\" version=\"3.3.2\" provider-name=\"Eclipse.org\">\n" //$NON-NLS-1$
				+ "   <description>The platform of the classic target Eclipse: what runs the Update Manager.</description>\n" //$NON-NLS-1$
				+ platform + "</feature>\n"); //$NON-NLS-1$
		Files.writeString(configIni.toPath(), "osgi.bundles=" + osgiBundles + "\n", StandardOpenOption.APPEND); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes startup.jar: the launcher's classes and resources, without its signature, and the
	 * classes' <code>org.eclipse.core.launcher</code>, started by <code>java -jar</code> too.
	 */
	private static void writeStartupJar(File launcher, File classes, File startup) throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "org.eclipse.core.launcher.Main"); //$NON-NLS-1$
		try (JarFile in = new JarFile(launcher); JarOutputStream out = openJar(startup, manifest)) {
			for (Enumeration<JarEntry> entries = in.entries(); entries.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) { //$NON-NLS-1$
					continue;
				}
				out.putNextEntry(new JarEntry(entry.getName()));
				try (InputStream content = in.getInputStream(entry)) {
					content.transferTo(out);
				}
				out.closeEntry();
			}
			addClasses(out, classes, "org/eclipse/core/launcher"); //$NON-NLS-1$
		}
	}

	/**
	 * Adds the files of one package folder of the classes folder.
	 */
	private static void addClasses(JarOutputStream out, File classes, String folder) throws IOException {
		Path root = classes.toPath();
		try (Stream<Path> files = Files.list(root.resolve(folder))) {
			for (Path each : (Iterable<Path>) files.sorted()::iterator) {
				out.putNextEntry(new JarEntry(root.relativize(each).toString().replace(File.separatorChar, '/')));
				Files.copy(each, out);
				out.closeEntry();
			}
		}
	}

	private static Manifest manifest(String id, String version, String name, String vendor) {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
		main.putValue("Bundle-ManifestVersion", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		main.putValue("Bundle-SymbolicName", id); //$NON-NLS-1$
		main.putValue("Bundle-Version", version); //$NON-NLS-1$
		main.putValue("Bundle-Name", name + " (stand-in)"); //$NON-NLS-1$ //$NON-NLS-2$
		main.putValue("Bundle-Vendor", vendor); //$NON-NLS-1$
		return manifest;
	}

	private static JarOutputStream openJar(File jar, Manifest manifest) throws IOException {
		OutputStream file = new FileOutputStream(jar);
		return new JarOutputStream(file, manifest);
	}

	private static void delete(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (File each : children) {
				delete(each);
			}
		}
		Files.deleteIfExists(file.toPath());
	}
}
