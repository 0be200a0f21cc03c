import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * Part of the Monsoon stand-in's cluster repository: writes the two features of the Eclipse IDE
 * that its profiles install, from the bundles of the assembled runtime. The feature
 * <code>com.lorrotor.yim</code> holds the project's bundles (<code>com.lorrotor.*</code>),
 * <code>com.lorrotor.demo.platform</code> every other bundle of the runtime.
 * <p>
 * Run as a source file: <code>java InstallationFeatures.java &lt;plugins folder&gt; &lt;features
 * folder&gt;</code>.
 */
public class InstallationFeatures {

	public static void main(String[] args) throws IOException {
		StringBuilder platform = new StringBuilder();
		StringBuilder yim = new StringBuilder();
		for (File jar : new File(args[0]).listFiles((folder, name) -> name.endsWith(".jar"))) { //$NON-NLS-1$
			try (JarFile file = new JarFile(jar)) {
				Attributes manifest = file.getManifest() == null ? null : file.getManifest().getMainAttributes();
				String name = manifest == null ? null : manifest.getValue("Bundle-SymbolicName"); //$NON-NLS-1$
				if (name == null) {
					continue;
				}
				String id = name.split(";")[0].trim(); //$NON-NLS-1$
				String fragment = manifest.getValue("Fragment-Host") == null ? "" : " fragment=\"true\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				(id.startsWith("com.lorrotor.") ? yim : platform).append("   <plugin id=\"" + id + "\" version=\"0.0.0\" unpack=\"false\"" + fragment + "/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
		write(new File(args[1]), "com.lorrotor.demo.platform", "Eclipse Platform", "4.30.0", platform); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		write(new File(args[1]), "com.lorrotor.yim", "Lorrotor", "1.0.0", yim); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static void write(File features, String id, String label, String version, StringBuilder plugins) throws IOException {
		File folder = new File(features, id);
		folder.mkdirs();
		Files.writeString(new File(folder, "feature.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<feature id=\"" + id + "\" label=\"" + label + "\" version=\"" + version + "\" provider-name=\"Lorrotor\">\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ "   <description>" + label + ", a feature of the Monsoon stand-in's cluster repository.</description>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ plugins + "</feature>\n"); //$NON-NLS-1$
	}
}
