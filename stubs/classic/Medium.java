/*
 * Stand-in, part of the classic generation's stand-ins (stubs/classic): makes the install medium
 * and the included distribution that the classic core reads, from the sources in stubs/classic/medium.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Part of the classic stand-ins: writes
 * <ul>
 * <li>the install medium <code>&lt;medium&gt;/dist/&lt;platform&gt;</code> in the layout the classic core's
 * DistributionMediumValidator, MediumReader and the Update Manager read: <code>site.xml</code> (a
 * classic update site), <code>features/&lt;id&gt;_&lt;version&gt;.jar</code> (each feature folder of
 * the sources, packed), <code>plugins/&lt;id&gt;_&lt;version&gt;.jar</code> (for every plugin entry
 * of the features: the built bundle <code>&lt;id&gt;-&lt;version&gt;.jar</code> of the real bundles
 * folder where it has one, else a manifest-only bundle), <code>distribution.xml</code> and
 * <code>distribution.properties</code>, and the platform archive
 * <code>platform/eclipse-platform-3.3.2-&lt;platform&gt;.zip</code> of a platform install: the target
 * Eclipse's platform (its feature <code>org.eclipse.platform</code> with its plugins,
 * <code>startup.jar</code>, <code>configuration/config.ini</code>, <code>.eclipseproduct</code>) and a
 * launcher script <code>eclipse</code> below
 * <code>eclipse/</code>;</li>
 * <li>the included distribution (YFES) in <code>&lt;yfes&gt;</code>: bundle
 * <code>com.lorrotor.yim.yfes</code> and its fragment for this platform, whose jar holds
 * <code>distribution.xml</code>, <code>distribution.properties</code>, <code>cyfes</code> (the
 * features' manifests and Lorrotor meta data in one document) and the update site of the feature
 * <code>com.lorrotor.distribution</code> (<code>site.xml</code>, its feature and plugins), from
 * which the classic core's FeatureInstallForwarder installs it.</li>
 * </ul>
 * <code>&lt;platform&gt;</code> is what the classic core's MediumReader.getPlatformString() gives on Linux for the
 * architecture: <code>linux-gtk-x86_64</code> for x86_64, <code>linux-gtk</code> for any other.
 * <p>
 * Run as a source file: <code>java Medium.java &lt;sources folder&gt; &lt;medium folder&gt; &lt;yfes
 * folder&gt; &lt;architecture&gt; &lt;real bundles folder&gt; &lt;target Eclipse folder&gt;</code>.
 */
public class Medium {

	/** Version of the included distribution's bundles, and so of its distribution.xml. */
	private static final String YFES_VERSION = "1.0.0"; //$NON-NLS-1$

	private static final String YFES = "com.lorrotor.yim.yfes"; //$NON-NLS-1$

	/** The platform feature of the target Eclipse, whose plugins the platform archive holds. */
	private static final String PLATFORM = "org.eclipse.platform_3.3.2"; //$NON-NLS-1$

	public static void main(String[] args) throws Exception {
		File sources = new File(args[0]);
		String arch = args[3];
		String platform = "x86_64".equals(arch) ? "linux-gtk-x86_64" : "linux-gtk"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File medium = new File(new File(args[1], "dist"), platform); //$NON-NLS-1$
		File yfes = new File(args[2]);
		File realBundles = new File(args[4]);
		delete(new File(args[1]));
		delete(yfes);
		new File(medium, "features").mkdirs(); //$NON-NLS-1$
		new File(medium, "plugins").mkdirs(); //$NON-NLS-1$
		yfes.mkdirs();

		Document cyfes = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element cyfesRoot = (Element) cyfes.appendChild(cyfes.createElement("cyfes")); //$NON-NLS-1$
		Element cyfesSite = append(cyfesRoot, cyfes.createElement("site")); //$NON-NLS-1$
		StringBuilder site = new StringBuilder();
		// the included distribution's update site: the distribution's own feature, which the classic core's
		// FeatureInstallForwarder installs from the fragment's root
		Map<String, byte[]> distSite = new LinkedHashMap<>();
		File[] features = new File(sources, "features").listFiles(File::isDirectory); //$NON-NLS-1$
		Arrays.sort(features);
		for (File folder : features) {
			Element feature = parse(new File(folder, "feature.xml")).getDocumentElement(); //$NON-NLS-1$
			String id = feature.getAttribute("id"); //$NON-NLS-1$
			String version = feature.getAttribute("version"); //$NON-NLS-1$
			String jar = id + "_" + version + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$
			Map<String, byte[]> entries = new LinkedHashMap<>();
			for (File each : folder.listFiles()) {
				entries.put(each.getName(), Files.readAllBytes(each.toPath()));
			}
			writeJar(new File(medium, "features/" + jar), null, entries); //$NON-NLS-1$
			boolean dist = "com.lorrotor.distribution".equals(id); //$NON-NLS-1$
			NodeList plugins = feature.getElementsByTagName("plugin"); //$NON-NLS-1$
			for (int i = 0; i < plugins.getLength(); i++) {
				Element plugin = (Element) plugins.item(i);
				String bundle = plugin.getAttribute("id") + "_" + plugin.getAttribute("version") + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				File built = new File(realBundles, plugin.getAttribute("id") + "-" + plugin.getAttribute("version") + ".jar"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				if (built.isFile()) {
					Files.copy(built.toPath(), new File(medium, "plugins/" + bundle).toPath()); //$NON-NLS-1$
				} else {
					writeBundle(new File(medium, "plugins"), plugin.getAttribute("id"), plugin.getAttribute("version"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							feature.getAttribute("label"), feature.getAttribute("provider-name")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (dist) {
					distSite.put("plugins/" + bundle, Files.readAllBytes(new File(medium, "plugins/" + bundle).toPath())); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			String line = "   <feature url=\"features/" + jar + "\" id=\"" + id + "\" version=\"" + version + "\"/>\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			site.append(line);
			if (dist) {
				distSite.put("features/" + jar, Files.readAllBytes(new File(medium, "features/" + jar).toPath())); //$NON-NLS-1$ //$NON-NLS-2$
				distSite.put("site.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$ //$NON-NLS-2$
						+ "<!-- Stand-in, part of the included distribution (stubs/classic): the update site of com.lorrotor.distribution, made by Medium.java. -->\n" //$NON-NLS-1$
						+ "<site>\n" + line + "</site>\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
			}

			Element reference = append(cyfesSite, cyfes.createElement("feature")); //$NON-NLS-1$
			reference.setAttribute("id", id); //$NON-NLS-1$
			reference.setAttribute("version", version); //$NON-NLS-1$
			append(cyfesRoot, cyfes.importNode(feature, true));
			File metaData = new File(folder, "lorrotor.xml"); //$NON-NLS-1$
			if (metaData.isFile()) {
				append(cyfesRoot, cyfes.importNode(parse(metaData).getDocumentElement(), true));
			}
		}
		cyfesSite.appendChild(cyfes.createTextNode("\n")); //$NON-NLS-1$
		cyfesRoot.appendChild(cyfes.createTextNode("\n")); //$NON-NLS-1$

		File distributionXml = new File(sources, "distribution.xml"); //$NON-NLS-1$
		String name = parse(distributionXml).getDocumentElement().getAttribute("name"); //$NON-NLS-1$
		Files.writeString(new File(medium, "site.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<!-- Stand-in, part of the classic install medium (stubs/classic): its update site, made by Medium.java. -->\n" //$NON-NLS-1$
				+ "<site>\n" //$NON-NLS-1$
				+ "   <description>" + name + "</description>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ site + "</site>\n"); //$NON-NLS-1$
		byte[] properties = Files.readAllBytes(new File(sources, "distribution.properties").toPath()); //$NON-NLS-1$
		Files.write(new File(medium, "distribution.properties").toPath(), properties); //$NON-NLS-1$
		String distribution = setAttribute(Files.readString(distributionXml.toPath()), "platform", platform); //$NON-NLS-1$
		Files.writeString(new File(medium, "distribution.xml").toPath(), distribution); //$NON-NLS-1$

		// the platform archive of a platform install: the target Eclipse's platform below eclipse/
		File eclipse = new File(args[5]);
		String[] files = { ".eclipseproduct", "startup.jar", "configuration/config.ini", "features/" + PLATFORM + "/feature.xml" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		Map<String, byte[]> archive = new LinkedHashMap<>();
		for (String each : files) {
			archive.put("eclipse/" + each, Files.readAllBytes(new File(eclipse, each).toPath())); //$NON-NLS-1$
		}
		NodeList platformPlugins = parse(new File(eclipse, files[3])).getDocumentElement().getElementsByTagName("plugin"); //$NON-NLS-1$
		for (int i = 0; i < platformPlugins.getLength(); i++) {
			Element plugin = (Element) platformPlugins.item(i);
			String jar = "plugins/" + plugin.getAttribute("id") + "_" + plugin.getAttribute("version") + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			archive.put("eclipse/" + jar, Files.readAllBytes(new File(eclipse, jar).toPath())); //$NON-NLS-1$
		}
		// its launcher, which a platform install makes executable
		archive.put("eclipse/eclipse", "#!/bin/sh\ncd \"$(dirname \"$0\")\" && exec java -cp startup.jar org.eclipse.core.launcher.Main \"$@\"\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		new File(medium, "platform").mkdirs(); //$NON-NLS-1$
		writeJar(new File(medium, "platform/eclipse-platform-3.3.2-" + platform + ".zip"), null, archive); //$NON-NLS-1$ //$NON-NLS-2$

		// the included distribution: the same distribution at the bundles' version
		distribution = setAttribute(distribution, "version", YFES_VERSION); //$NON-NLS-1$
		writeBundle(yfes, YFES, YFES_VERSION, "Included distribution", "Lorrotor"); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, String> fragment = new LinkedHashMap<>();
		fragment.put("Fragment-Host", YFES); //$NON-NLS-1$
		fragment.put("Eclipse-PlatformFilter", "(& (osgi.ws=gtk) (osgi.os=linux) (osgi.arch=" + arch + "))"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Map<String, byte[]> entries = new LinkedHashMap<>();
		entries.put("distribution.xml", distribution.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		entries.put("distribution.properties", properties); //$NON-NLS-1$
		entries.put("cyfes", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
				+ "<!-- Stand-in, part of the classic stand-ins (stubs/classic): the included distribution's compressed feature set," //$NON-NLS-1$
				+ " read by the classic core's CyfesSiteManager; made by Medium.java. -->\n" //$NON-NLS-1$
				+ serialize(cyfesRoot) + "\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		entries.putAll(distSite);
		writeJar(new File(yfes, YFES + ".gtk.linux." + arch + "_" + YFES_VERSION + ".jar"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				manifest(YFES + ".gtk.linux." + arch, YFES_VERSION, "Included distribution for Linux " + arch, "Lorrotor", fragment), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				entries);
	}

	/**
	 * Writes a bundle <code>&lt;id&gt;_&lt;version&gt;.jar</code> that holds its manifest only.
	 */
	private static void writeBundle(File folder, String id, String version, String name, String vendor) throws IOException {
		writeJar(new File(folder, id + "_" + version + ".jar"), manifest(id, version, name, vendor, null), new LinkedHashMap<>()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Manifest manifest(String id, String version, String name, String vendor, Map<String, String> headers) {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
		main.putValue("Bundle-ManifestVersion", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		main.putValue("Bundle-SymbolicName", id); //$NON-NLS-1$
		main.putValue("Bundle-Version", version); //$NON-NLS-1$
		main.putValue("Bundle-Name", name + " (stand-in)"); //$NON-NLS-1$ //$NON-NLS-2$
		main.putValue("Bundle-Vendor", vendor); //$NON-NLS-1$
		if (headers != null) {
			headers.forEach(main::putValue);
		}
		return manifest;
	}

	/**
	 * Writes a jar with the manifest (none if null) and the entries.
	 */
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

	/**
	 * Appends the child on a line of its own.
	 */
	private static <T extends Node> T append(Element parent, T child) {
		parent.appendChild(parent.getOwnerDocument().createTextNode("\n")); //$NON-NLS-1$
		parent.appendChild(child);
		return child;
	}

	/**
	 * Sets an attribute of distribution.xml's root element in its text.
	 */
	private static String setAttribute(String xml, String name, String value) {
		return xml.replaceFirst("(<distribution\\b[^>]*\\s" + name + "=\")[^\"]*\"", "$1" + value + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static Document parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	private static String serialize(Node node) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(out));
		return out.toString();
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
