package com.lorrotor.yim.core.util;

import com.lorrotor.yan.core.util.XMLUtil;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.cyfes.CyfesSiteManager;
import com.lorrotor.yim.core.internal.util.parser.Distribution;
import com.lorrotor.yim.core.internal.util.parser.Parser;
import com.lorrotor.yim.core.model.IDistribution;
import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.model.IGroupedFeature;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.operation.OperationManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.SiteManager;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * This class centralize the access to the current install
 * medium. The install medium may be updated independently
 * of YIM. Then this component ensures that all components
 * of YIM read the same, current information.
 *
 * All internal information used by YIM places is read using
 * this component.
 */
public class MediumReader {

	/** Symbolic name of the embedded YFES bundle in YIM. */
	public static final String YFES_BUNDLE               = "com.lorrotor.yim.yfes";

	/** Symbolic name of the embedded YPA bundle in YIM. */
	public static final String YPA_BUNDLE              = "com.lorrotor.yim.ypa";
	/** Name of the folder which stores the platform archive in the YFES bundle. */

	public static final String PLATFORM_FOLDER           = "platform";
	/** Name of the XML file with the distribution specific information. */
	public static final String DISTRIBUTION_MANIFEST     = "distribution.xml";

	private static final String SITE_MANIFEST            = "site.xml";
	private static final String DISTRIBUTION             = "distribution";
	private static final String XML_EXTENSION            = ".xml";
	/**
	 * Both caches are static and shared by every caller. Nothing in this class removes entries, so
	 * a cached site or distribution is kept for the lifetime of the class.
	 */
	private static DistributionCache distCache           = new DistributionCache();
	private static SiteCache         siteCache           = new SiteCache();
	/**
	 * A value of 0 means no failure has been seen yet, so the first failure is always logged.
	 */
	private static long timeOfLastException              = 0;

	/**
	 * Reads the site from the current install medium.
	 * @return The site, or null if none set.
	 */
	public static ISite readSite() {

		ISite result = null;
		// The bundled YFES content is used when the operation manager asks for it or a cached YFES
		// exists. Otherwise the site is read from the install medium location in the preferences.
		if (useYFES()) {

			result = readIncludedSite();

		} else {

			result = readLocationSite();
		}

		return result;
	}

	/**
	 * Reads the Distribution from the current install medium.
	 * @return Distribution
	 */
	public static IDistribution readDistribution() {

		IDistribution result = null;
		if (useYFES()) {

			result = readIncludedDistribution();

		} else {

			result = readLocationDistribution();
		}

		return result;
	}

	/**
	 * Iterates over the distribution's content and returns
	 * the feature with the specified id.
	 * @return The grouped feature, or null if no such feature could be found.
	 */
	public static IGroupedFeature findFeature(String id) {

		IDistribution dist = readDistribution();
		IGroupedFeature result = null;

		if (dist != null) {

			IGroup[] groups = dist.getGroups();
			// The search stops at the first group that yields a match, so earlier groups win over
			// later ones.
			for (int i = 0; result == null && i < groups.length; i++) {

				result = findFeature(groups[i], id);
			}
		}

		return result;
	}

	/**
	 * Retrieves the scenarios from the distribution.
	 * @return The scenarios; an empty array if none.
	 */
	public static IScenario[] readScenarios() {

		return readDistribution().getScenarios();
	}

	/**
	 * Returns true if a site could be retrieved from
	 * the included YFES bundle.
	 *
	 * @return True if YIM could read a site
	 *         from the included YFES bundle.
	 */
	public static boolean hasIncludedDistribution() {

		if (findIncludedDistribution() != null) {

			return true;
		}

		return false;
	}

	/**
	 * From an input stream read the distribution, which may be
	 * a stream from a file, or a URL stream, with the
	 * same ResourceBundle as provided.
	 *
	 * @param  xmlStream The stream with the distribution XML.
	 * @param  bundle The resource bundle for the strings in the xml.
	 *
	 * @return A distribution, or an empty distribution if the stream is not valid.
	 */
	public static IDistribution readXmlFile(InputStream xmlStream, ResourceBundle bundle) {

		// Starts as an empty Distribution, so a stream that cannot be parsed still returns a
		// non-null result.
		IDistribution result = new Distribution();

		Element rootElement = null;
		try {

			rootElement = XMLUtil.read(xmlStream).getDocumentElement();
			result = new Parser(bundle).parseDistribution(rootElement);

		} catch (Exception ex) {

			String msg = "Problem reading distribution from stream.";
			YimPlugin.log(msg, ex);
		}

		return result;
	}

	/**
	 * From the specified file, read the distribution.
	 * @param  xmlFileName The string pointing to the file.
	 * @param  bundle The resource bundle for the strings in the xml.
	 * @return A distribution, or an empty distribution if the file is missing or not valid.
	 */
	public static IDistribution readXmlFile(String xmlFileName, ResourceBundle bundle) {

		// A missing file returns the empty Distribution without logging. Only parse failures are
		// logged.
		IDistribution result = new Distribution();
		File xmlFile = new File(xmlFileName);

		if (xmlFile.exists()) {

			Element rootElement = null;
			try {

				rootElement = parseXmlFile(xmlFileName);
				result = new Parser(bundle).parseDistribution(rootElement);

			} catch (Exception ex) {

				YimPlugin.log("Problem reading the install medium.", ex);
			}
		}
		return result;
	}

	/**
	 * Finds the included distribution location in the
	 * current YIM installation.
	 * @return File, or null if none.
	 */
	public static File findIncludedDist() throws IOException {

		return findIncluded(YFES_BUNDLE);
	}

	/**
	 * Finds the included platform archive in the
	 * current YIM installation.
	 * @return File, or null if none.
	 */
	public static File findIncludedPlatformArchive() throws IOException {

		return findIncluded(YPA_BUNDLE);
	}

	/**
	 * Finds the plugin fragment whose name contains both the
	 * current operating system and windowing system (WS).
	 * @return Bundle, or null if none matches.
	 */
	public static Bundle findFragment(Bundle[] fragments) {

		Bundle result = null;
		for (int i = 0; result == null && i < fragments.length; i++) {

			// Both the windowing system and the OS must appear as substrings of the symbolic name.
			// The first fragment in array order that matches is returned.
			if (contains(fragments[i].getSymbolicName(), Platform.getWS()) &&
				contains(fragments[i].getSymbolicName(), Platform.getOS())) {

				result = fragments[i];
			}
		}

		return result;
	}

	public static ZipLocation findPlatformArchiveLocation() throws IOException {

		return ZipFileUtil.findPlatformArchiveLocation();
	}

	/**
	 * Returns the platform string matching the current
	 * operating system, e.g. 'win32'.
	 *
	 * @return String
	 */
	public static String getPlatformString() {

		// This default also covers any OS not matched below. For example, linux on x86_64 gives
		// "linux-gtk-x86_64", and linux on any other architecture gives "linux-gtk".
		String result = "linux-gtk";

		if (Platform.getOS().equals("win32")) {

			result = "win32";

		} else if (Platform.getOS().equals("linux")) {

			if (Platform.getOSArch().equals("x86_64")) {

				result = "linux-gtk-x86_64";

			} else {

				result = "linux-gtk";
			}

		} else if (Platform.getOS().equals("macosx")) {

			result = "macosx-carbon";
		}

		return result;
	}

	/**
	 * Checks to see if the configuration yfes setting is set
	 * or if yfes is cached
	 * @return boolean indicating if yfes should be used
	 */
	private static boolean useYFES() {
		// This returns false only when the YFES setting is off and no cached YFES exists.
		if (!OperationManager.getInstance().isUseYFES() &&
				!KnowThyselfUtil.hasCachedYfes()) {
			return false;
		}
		return true;
	}

	/**
	 * Searches for a feature with the specified id
	 * within the grouped feature.
	 *
	 * @return IGroupedFeature, or null if no such exists.
	 */
	private static IGroupedFeature findFeature(IGroup group, String id) {

		IGroupedFeature result = null;
		IGroupedFeature[] gfs = group.getGroupedFeatures();
		// The loop does not stop at a match, so the last direct feature with the id wins. Nested
		// groups are searched only when no direct feature matched.
		for (int i = 0; i < gfs.length; i++) {

			if (id.equals(gfs[i].getId())) {

				result = gfs[i];
			}
		}

		IGroup[] groups = group.getGroups();
		for (int i = 0; result == null && i < groups.length; i++) {

			result = findFeature(groups[i], id);
		}

		return result;
	}

	/**
	 * Reads the site from the site manifest file.
	 *
	 * @return Site or null if it could not be retrieved.
	 */
	private static ISite readSiteXml(String location) {

		ISite result = null;
		try {

			URL url = new File(location).toURL();
			result = SiteManager.getSite(url, new NullProgressMonitor());

		} catch (Exception ex) {

			// The timestamp is updated on every failure, not only on logged ones. Failures that
			// keep arriving less than ten seconds apart therefore stay unlogged. Math.abs also
			// treats a clock that moved backwards as elapsed time.
			long now = System.currentTimeMillis();
			// log at most once every ten seconds
			if (Math.abs(timeOfLastException - now) > 10000) {

				YimPlugin.log("Problem reading the install medium.", ex);
			}
			timeOfLastException = now;
		}

		return result;
	}

	/**
	 * Parses the file and returns the root element of the generated XML tree.
	 *
	 * @param name The path to the XML file.
	 *
	 * @return Element
	 *
	 * @exception Exception
	 */
	private static Element parseXmlFile(String name) throws Exception {

		Element rootElement = null;
		Reader reader = new FileReader(name);

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With external entities turned off, parsing reads only the given file and nothing the
			// document refers to.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder parser = factory.newDocumentBuilder();
			InputSource inputSource = new InputSource(reader);
			rootElement = parser.parse(inputSource).getDocumentElement();

		} finally {

			// The reader is closed even when parsing throws.
			reader.close();
		}
		return rootElement;
	}

	/**
	 * Retrieves the install medium location from the preferences.
	 * @return String
	 */
	private static String getInstallMediumLocation() {

		return getPrefs().getString("INSTALL_MEDIUM");
	}

	/**
	 * @return Preferences
	 */
	private static Preferences getPrefs() {

		return YimPlugin.getDefault().getPluginPreferences();
	}

	/**
	 * @return ISite
	 */
	private static ISite readLocationSite() {

		// The same string is both the path read and the cache key. Each medium location therefore
		// gets its own entry, and changing the preference makes a new key.
		String location = new StringBuffer().append(getInstallMediumLocation()).
		append("/").append(SITE_MANIFEST).toString();

		ISite result = null;
		if (siteCache.contains(location)) {

			result = (ISite)siteCache.get(location);

		} else {
			// A null result is not cached, so a site that failed to load is read again on the next
			// call.
			result = readSiteXml(location);
			if (result != null) {

				siteCache.put(location, result);
			}
		}

		return result;
	}

	/**
	 * @return ISite
	 */
	private static ISite readIncludedSite() {

		ISite result = null;

		// The bundle name is the key for the bundled site, kept apart from the location-based
		// keys.
		if (siteCache.contains(YFES_BUNDLE)) {

			result = (ISite)siteCache.get(YFES_BUNDLE);

		} else {

			result = findIncludedDistribution();
			if (result != null) {

				siteCache.put(YFES_BUNDLE, result);
			}
		}

		return result;
	}

	/**
	 * @return IDistribution
	 */
	private static IDistribution readIncludedDistribution() {

		// Stays an empty Distribution when the bundle is absent or reading fails. Those outcomes
		// are not cached, so they are retried on every call.
		IDistribution result = new Distribution();
		if (distCache.contains(YFES_BUNDLE)) {

			result = distCache.get(YFES_BUNDLE);

		} else {

			Bundle bundle = Platform.getBundle(YFES_BUNDLE);
			if (bundle != null) {

				try {

					File file = findIncludedDist();
					if (file != null && file.exists()) {

						result = parseDistXML(file);

						distCache.put(YFES_BUNDLE, result);

					} else {

						// The message ends with " at <path>" when a file was found but does not
						// exist, or with "." when no file was found.
						String loc = file != null ? new StringBuffer(" at ").
						append(file.toString()).toString() : ".";

						String msg = new StringBuffer("Included dist does not exist: ").append(loc).toString();
						YimPlugin.log(msg, null);
					}

				} catch (Exception ex) {

					String msg = "Could not locate included distribution.";
					YimPlugin.log(msg, ex);
				}
			}
		}

		return result;
	}

	/**
	 * 	@param distDir
	 * 	@return IDistribution
	 * 	@throws MalformedURLException
	 * 	@throws ZipException
	 * 	@throws IOException
	 */
	private static IDistribution parseDistXML(File distDir) throws MalformedURLException, ZipException, IOException, Exception {

		IDistribution result = null;
		ResourceBundle i18nBundle = null;
		String distXml = DISTRIBUTION_MANIFEST;

		// A directory holds distribution.xml and its properties files side by side. Any other file
		// is opened as a zip archive with distribution.xml at its root.
		if (distDir.isDirectory()) {

			String xmlFileName = new File(distDir, distXml).toString();
			i18nBundle = loadBundle(distDir.toString());

			result = readXmlFile(xmlFileName, i18nBundle);

		} else {

			URL[] urls = new URL[] {distDir.toURL()};
			// The class loader over the archive makes the resource bundle lookup search inside the
			// archive.
			i18nBundle = loadBundle(urls);

			ZipFile zipFile = new ZipFile(distDir);
			try {
				ZipEntry entry = zipFile.getEntry(distXml);
				InputStream inputStream = zipFile.getInputStream(entry);

				Element rootElem = parseXml(inputStream);
				result = new Parser(i18nBundle).parseDistribution(rootElem);
			} finally {
				zipFile.close();
			}
		}

		return result;
	}

	/**
	 * Extracts the local file from a nested URL, cutting off
	 * any path inside an archive that follows a '!'.
	 *
	 * @param URL file
	 * @return File, or null if the nested URL is malformed.
	 */
	private static File extractFile(URL fileURL) {

		// The path of the resolved URL is parsed as a URL of its own. For example,
		// "jar:file:/opt/x.jar!/" has the path "file:/opt/x.jar!/", whose own path is
		// "/opt/x.jar!/", and cutting at '!' gives "/opt/x.jar". A path with no protocol, as in a
		// plain file: URL, gives null.
		URL url = null;
		try {

			url = new URL(fileURL.getFile());

		} catch (MalformedURLException ex) {
			//ignore
		}

		File result = null;
		if (url != null) {

			String urlString = url.getFile();

			int index = urlString.indexOf('!');
			result = new File(urlString);
			if (index != -1) {

				result = new File(urlString.substring(0, index));
			}
		}

		return result;
	}

	/**
	 * @return IDistribution
	 */
	private static IDistribution readLocationDistribution() {

		String xmlFileName = new StringBuffer().append(getInstallMediumLocation()).append(File.separator).
		append(DISTRIBUTION).append(XML_EXTENSION).toString();

		ResourceBundle bundle = loadBundle(getInstallMediumLocation());

		IDistribution result = null;
		if (distCache.contains(xmlFileName)) {

			result = distCache.get(xmlFileName);

		} else {

			result = readXmlFile(xmlFileName, bundle);
			// An empty Distribution from a missing or unreadable file is cached as well. Later
			// calls for the same path then return it without reading the file again.
			distCache.put(xmlFileName, result);
		}

		return result;
	}

	/**
	 * @param InputStream inputStream
	 * @return Element 
	 * @throws Exception 
	 */
	private static Element parseXml(InputStream is) throws Exception {

		Element rootElement = null;
		Reader reader = new InputStreamReader(is);

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder parser = factory.newDocumentBuilder();
			InputSource inputSource = new InputSource(reader);
			rootElement = parser.parse(inputSource).getDocumentElement();

		} finally {

			// Closing the reader also closes the wrapped stream.
			reader.close();
		}

		return rootElement;
	}

	/**
	 * @param dir
	 * @return ResourceBundle
	 * 
	 */
	private static ResourceBundle loadBundle(String dir) {

		ResourceBundle result = null;
		try {
			// A null or blank directory gives a null bundle without any lookup, and the Parser
			// then receives null.
			if (dir != null && dir.trim().length() > 0) {

				URL[] urls = new URL[] {new File(dir).toURL()};
				result = loadBundle(urls);
			}

		} catch (Exception ex) {

			// Lookup failures are silent unless the "installPathChecks" tracing option is on.
			if (YimPlugin.isTracing("installPathChecks")) {

				String msg = "Distribution i18n not found at location " + dir;
				System.out.println(msg);
				ex.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * @param urls
	 * @return ResourceBundle
	 * @throws MissingResourceException
	 */
	private static ResourceBundle loadBundle(URL[] urls) throws MissingResourceException {

		URLClassLoader cl = new URLClassLoader(urls);
		Locale locale = Locale.getDefault();
		// The base name "distribution" finds distribution.properties and its locale variants, for
		// example distribution_de.properties, in the given URLs. A MissingResourceException
		// propagates to the caller.
		ResourceBundle result = ResourceBundle.getBundle(DISTRIBUTION, locale, cl);

		return result;
	}

	/**
	 * @param content
	 * @param what
	 * @return boolean
	 * 
	 */
	private static boolean contains(String content, String what) {

		if (content.indexOf(what) != -1) {

			return true;
		}

		return false;
	}

	/**
	 * @param what
	 * @return File
	 * @throws IOException
	 */
	private static File findIncluded(String what) throws IOException {

		File result = null;
		Bundle bundle = Platform.getBundle(what);
		if (bundle != null) {

			// The fragment matching the running OS and windowing system supplies the content. Its
			// root entry is resolved to a local file.
			Bundle[] fragments = Platform.getFragments(bundle);
			Bundle platformFragment = findFragment(fragments);
			if (platformFragment != null) {
				URL entry = platformFragment.getEntry("/");
				result = extractFile(resolve(entry));
			}
		}

		return result;
	}

	/**
	 * @param entry
	 * @return URL
	 * @throws IOException
	 */
	private static URL resolve(URL entry) throws IOException {

		return FileLocator.resolve(entry);
	}

	/**
	 * @return ISite
	 */
	private static ISite findIncludedDistribution() {

		ISite result = null;
		Bundle bundle = Platform.getBundle(YFES_BUNDLE);
		if (bundle != null) {

			try {

				Bundle[] fragments = Platform.getFragments(bundle);
				Bundle platformFragment = findFragment(fragments);
				URL entry = platformFragment.getEntry("/");
				URL resolvedEntry = resolve(entry);
				// CyfesSiteManager reads the site from the local file first. Only when it returns
				// null does SiteManager read from the unresolved bundle entry.
				result = CyfesSiteManager.getSite(extractFile(resolvedEntry));
				if (result == null) {

					result = SiteManager.getSite(entry, new NullProgressMonitor());
				}

			} catch (Exception ex) {

				String msg = "Problem when resolving included distribution";
				YimPlugin.log(msg, ex);
			}
		}

		return result;
	}
}
