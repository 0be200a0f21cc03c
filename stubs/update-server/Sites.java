/*
 * Stand-in, part of the classic update server's stand-in (stubs/update-server): makes the files the
 * server serves, from the feature sources in sites/ and the classic stand-ins' medium and included
 * distribution.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes the root of the update server's stand-in (Server.java), in the layout of the classic core's
 * NetworkManager:
 * <ul>
 * <li><code>dist/site.xml</code>, the path NetworkManager pings;</li>
 * <li><code>yim/&lt;platform&gt;</code> and <code>yimmi/&lt;platform&gt;</code> (the milestone stream),
 * the install manager's update sites: <code>site.xml</code>, the features of
 * <code>sites/yim</code> and <code>sites/yimmi</code> as <code>features/&lt;id&gt;_&lt;version&gt;.jar</code>
 * and a bundle for each of their plugin entries: the bundle of that id in the bundles folder at the
 * entry's version (a <code>distribution.xml</code> in it gets that version too), with the fragments
 * of it there as further entries, else a manifest-only bundle;</li>
 * <li><code>dist/&lt;version&gt;/&lt;platform&gt;</code>, the distribution's update site, for the
 * version of the install medium's distribution.xml and for those of the included distribution's
 * bundles in the bundles folder (the bundle holding a distribution.xml): the install medium, its
 * distribution.xml at that version (the included distribution holds the medium's features);</li>
 * <li>the feature documentation the medium's features name (<code>featureDocs/toc@wikiUrl</code> of
 * their lorrotor.xml), a page each;</li>
 * <li><code>subscription.txt</code>: the paths the server refuses whatever the credentials, the
 * archives of the distribution's features that distribution.xml marks <code>contained="false"</code>
 * (offered with a subscription only).</li>
 * </ul>
 * Run as a source file: <code>java Sites.java &lt;sites folder&gt; &lt;medium's dist folder&gt;
 * &lt;bundles folder&gt; &lt;root folder&gt;</code>.
 */
public class Sites {

	public static void main(String[] args) throws Exception {
		File sources = new File(args[0]);
		File medium = new File(args[1]).listFiles(File::isDirectory)[0];
		String platform = medium.getName();
		File bundles = new File(args[2]);
		File root = new File(args[3]);
		delete(root);
		root.mkdirs();

		new File(root, "dist").mkdirs(); //$NON-NLS-1$
		Files.writeString(new File(root, "dist/site.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<!-- Stand-in, part of the update server's stand-in (stubs/update-server): the path the classic core's NetworkManager pings. -->\n" //$NON-NLS-1$
				+ "<site/>\n"); //$NON-NLS-1$
		for (String stream : new String[] { "yim", "yimmi" }) { //$NON-NLS-1$ //$NON-NLS-2$
			writeSite(new File(sources, stream), new File(root, stream + "/" + platform), bundles); //$NON-NLS-1$
		}

		Element distribution = parse(new File(medium, "distribution.xml")).getDocumentElement(); //$NON-NLS-1$
		Set<String> versions = new TreeSet<>(Set.of(distribution.getAttribute("version"))); //$NON-NLS-1$
		for (File jar : bundles.listFiles()) {
			try (JarFile archive = new JarFile(jar)) {
				if (archive.getJarEntry("distribution.xml") != null) { //$NON-NLS-1$
					versions.add(archive.getManifest().getMainAttributes().getValue("Bundle-Version")); //$NON-NLS-1$
				}
			}
		}
		List<String> refused = new ArrayList<>();
		for (String version : versions) {
			File dist = new File(root, "dist/" + version + "/" + platform); //$NON-NLS-1$ //$NON-NLS-2$
			copy(medium.toPath(), dist.toPath());
			Path xml = new File(dist, "distribution.xml").toPath(); //$NON-NLS-1$
			Files.writeString(xml, Files.readString(xml).replaceFirst("(<distribution\\b[^>]*\\sversion=\")[^\"]*\"", "$1" + version + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			NodeList features = distribution.getElementsByTagName("feature"); //$NON-NLS-1$
			for (int i = 0; i < features.getLength(); i++) {
				Element feature = (Element) features.item(i);
				if ("false".equals(feature.getAttribute("contained"))) { //$NON-NLS-1$ //$NON-NLS-2$
					String prefix = root.toPath().relativize(dist.toPath()) + "/"; //$NON-NLS-1$
					for (File jar : new File(dist, "features").listFiles()) { //$NON-NLS-1$
						if (jar.getName().startsWith(feature.getAttribute("id") + "_")) { //$NON-NLS-1$ //$NON-NLS-2$
							refused.add(prefix + "features/" + jar.getName()); //$NON-NLS-1$
							NodeList plugins = featureXml(jar).getElementsByTagName("plugin"); //$NON-NLS-1$
							for (int j = 0; j < plugins.getLength(); j++) {
								Element plugin = (Element) plugins.item(j);
								refused.add(prefix + "plugins/" + plugin.getAttribute("id") + "_" + plugin.getAttribute("version") + ".jar"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
							}
						}
					}
				}
			}
		}
		Files.write(new File(root, "subscription.txt").toPath(), refused); //$NON-NLS-1$

		for (File jar : new File(medium, "features").listFiles()) { //$NON-NLS-1$
			try (JarFile archive = new JarFile(jar)) {
				JarEntry metaData = archive.getJarEntry("lorrotor.xml"); //$NON-NLS-1$
				if (metaData != null) {
					try (InputStream in = archive.getInputStream(metaData)) {
						NodeList tocs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("toc"); //$NON-NLS-1$
						for (int i = 0; i < tocs.getLength(); i++) {
							Element toc = (Element) tocs.item(i);
							File page = new File(root, toc.getAttribute("wikiUrl")); //$NON-NLS-1$
							page.getParentFile().mkdirs();
							Files.writeString(page.toPath(), "<html><head><title>" + toc.getAttribute("label") + "</title></head><body>\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									+ "<h1>" + toc.getAttribute("label") + "</h1>\n<p>The documentation of the feature (stand-in).</p>\n</body></html>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
				}
			}
		}
	}

	/**
	 * Writes one update site of the feature folders in sources.
	 */
	private static void writeSite(File sources, File site, File bundles) throws Exception {
		File plugins = new File(site, "plugins"); //$NON-NLS-1$
		new File(site, "features").mkdirs(); //$NON-NLS-1$
		plugins.mkdirs();
		StringBuilder references = new StringBuilder();
		File[] folders = sources.listFiles(File::isDirectory);
		Arrays.sort(folders);
		for (File folder : folders) {
			Element feature = parse(new File(folder, "feature.xml")).getDocumentElement(); //$NON-NLS-1$
			String id = feature.getAttribute("id"); //$NON-NLS-1$
			String version = feature.getAttribute("version"); //$NON-NLS-1$
			StringBuilder fragments = new StringBuilder();
			NodeList entries = feature.getElementsByTagName("plugin"); //$NON-NLS-1$
			for (int i = 0; i < entries.getLength(); i++) {
				Element entry = (Element) entries.item(i);
				String plugin = entry.getAttribute("id"); //$NON-NLS-1$
				String pluginVersion = entry.getAttribute("version"); //$NON-NLS-1$
				boolean built = false;
				for (File jar : bundles.listFiles()) {
					Attributes bundle = headers(jar);
					String name = bundle.getValue("Bundle-SymbolicName").replaceFirst(";.*", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					String host = bundle.getValue("Fragment-Host"); //$NON-NLS-1$
					if (plugin.equals(name)) {
						writeBundle(jar, new File(plugins, name + "_" + pluginVersion + ".jar"), pluginVersion); //$NON-NLS-1$ //$NON-NLS-2$
						built = true;
					} else if (host != null && plugin.equals(host.replaceFirst(";.*", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
						writeBundle(jar, new File(plugins, name + "_" + pluginVersion + ".jar"), pluginVersion); //$NON-NLS-1$ //$NON-NLS-2$
						fragments.append("   <plugin id=\"" + name + "\" version=\"" + pluginVersion + "\" fragment=\"true\" unpack=\"false\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				if (!built) {
					writeJar(new File(plugins, plugin + "_" + pluginVersion + ".jar"), manifest(plugin, pluginVersion, feature.getAttribute("label")), Map.of()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			String xml = Files.readString(new File(folder, "feature.xml").toPath()).replace("</feature>", fragments + "</feature>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String jar = id + "_" + version + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$
			writeJar(new File(site, "features/" + jar), null, Map.of("feature.xml", xml.getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$ //$NON-NLS-2$
			references.append("   <feature url=\"features/" + jar + "\" id=\"" + id + "\" version=\"" + version + "\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		Files.writeString(new File(site, "site.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<!-- Stand-in, part of the update server's stand-in (stubs/update-server): made by Sites.java. -->\n" //$NON-NLS-1$
				+ "<site>\n" + references + "</site>\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Attributes headers(File jar) throws IOException {
		try (JarFile in = new JarFile(jar)) {
			return in.getManifest().getMainAttributes();
		}
	}

	/**
	 * Copies a bundle at another version; its distribution.xml, if any, gets that version too.
	 */
	private static void writeBundle(File jar, File copy, String version) throws IOException {
		try (JarFile in = new JarFile(jar)) {
			Manifest manifest = new Manifest(in.getManifest());
			manifest.getMainAttributes().putValue("Bundle-Version", version); //$NON-NLS-1$
			Map<String, byte[]> entries = new LinkedHashMap<>();
			for (Enumeration<JarEntry> each = in.entries(); each.hasMoreElements();) {
				JarEntry entry = each.nextElement();
				if (!entry.isDirectory() && !"META-INF/MANIFEST.MF".equals(entry.getName())) { //$NON-NLS-1$
					byte[] bytes = in.getInputStream(entry).readAllBytes();
					if ("distribution.xml".equals(entry.getName())) { //$NON-NLS-1$
						bytes = new String(bytes, StandardCharsets.UTF_8).replaceFirst("(<distribution\\b[^>]*\\sversion=\")[^\"]*\"", "$1" + version + "\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								.getBytes(StandardCharsets.UTF_8);
					}
					entries.put(entry.getName(), bytes);
				}
			}
			writeJar(copy, manifest, entries);
		}
	}

	private static Manifest manifest(String id, String version, String name) {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
		main.putValue("Bundle-ManifestVersion", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		main.putValue("Bundle-SymbolicName", id); //$NON-NLS-1$
		main.putValue("Bundle-Version", version); //$NON-NLS-1$
		main.putValue("Bundle-Name", name + " (stand-in)"); //$NON-NLS-1$ //$NON-NLS-2$
		main.putValue("Bundle-Vendor", "Lorrotor"); //$NON-NLS-1$ //$NON-NLS-2$
		return manifest;
	}

	private static Element featureXml(File jar) throws Exception {
		try (JarFile archive = new JarFile(jar); InputStream in = archive.getInputStream(archive.getJarEntry("feature.xml"))) { //$NON-NLS-1$
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
	}

	private static void writeJar(File jar, Manifest manifest, Map<String, byte[]> entries) throws IOException {
		try (OutputStream file = new FileOutputStream(jar);
				JarOutputStream out = manifest == null ? new JarOutputStream(file) : new JarOutputStream(file, manifest)) {
			for (Map.Entry<String, byte[]> each : entries.entrySet()) {
				out.putNextEntry(new JarEntry(each.getKey()));
				out.write(each.getValue());
				out.closeEntry();
			}
		}
	}

	private static Document parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path each : (Iterable<Path>) files::iterator) {
				Path copy = to.resolve(from.relativize(each).toString());
				if (Files.isDirectory(each)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(each, copy);
				}
			}
		}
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
