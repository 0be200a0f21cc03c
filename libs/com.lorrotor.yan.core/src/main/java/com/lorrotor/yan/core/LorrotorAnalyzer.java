package com.lorrotor.yan.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lorrotor.yan.core.model.IFeature;
import com.lorrotor.yan.core.model.IIncludedFeature;
import com.lorrotor.yan.core.model.ITargetSite;
import com.lorrotor.yan.core.util.IXMLNames;
import com.lorrotor.yan.core.util.XMLUtil;

/**
 * Reads what is installed in an Eclipse installation: the feature manifests in its
 * <code>features</code> folder, unpacked or jarred.
 */
public class LorrotorAnalyzer implements IXMLNames {

	/**
	 * @param targetLocation the installation's folder
	 * @return its features; none if it has no features folder or a manifest can not be read
	 */
	public static ITargetSite read(String targetLocation) {
		final List<IFeature> features = new ArrayList<IFeature>();
		File[] entries = new File(targetLocation, "features").listFiles(); //$NON-NLS-1$
		if (entries != null) {
			for (File each : entries) {
				IFeature feature = readFeature(each);
				if (feature != null) features.add(feature);
			}
		}
		final IFeature[] result = features.toArray(new IFeature[features.size()]);
		return new ITargetSite() {
			@Override
			public IFeature[] getFeatures() {
				return result;
			}
		};
	}

	private static IFeature readFeature(File location) {
		try {
			if (location.isDirectory()) {
				File manifest = new File(location, "feature.xml"); //$NON-NLS-1$
				if (!manifest.isFile()) return null;
				try (InputStream in = new FileInputStream(manifest)) {
					return toFeature(XMLUtil.read(in).getDocumentElement());
				}
			}
			if (location.getName().endsWith(".jar")) { //$NON-NLS-1$
				try (ZipFile jar = new ZipFile(location)) {
					ZipEntry manifest = jar.getEntry("feature.xml"); //$NON-NLS-1$
					if (manifest == null) return null;
					try (InputStream in = jar.getInputStream(manifest)) {
						return toFeature(XMLUtil.read(in).getDocumentElement());
					}
				}
			}
		} catch (Exception e) {
			// a feature that can not be read counts as not installed
		}
		return null;
	}

	private static IFeature toFeature(Element root) {
		final String id = root.getAttribute(ID);
		final String version = root.hasAttribute(VERSION) ? root.getAttribute(VERSION) : null;
		NodeList includes = root.getElementsByTagName(INCLUDES);
		final IIncludedFeature[] included = new IIncludedFeature[includes.getLength()];
		for (int i = 0; i < included.length; i++) {
			final String includedId = ((Element) includes.item(i)).getAttribute(ID);
			included[i] = new IIncludedFeature() {
				@Override
				public String getId() {
					return includedId;
				}
			};
		}
		return new IFeature() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getVersion() {
				return version;
			}

			@Override
			public IIncludedFeature[] getIncludedFeatures() {
				return included;
			}
		};
	}
}
