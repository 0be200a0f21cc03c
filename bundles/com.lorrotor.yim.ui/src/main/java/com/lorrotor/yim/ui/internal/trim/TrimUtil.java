package com.lorrotor.yim.ui.internal.trim;

import com.lorrotor.yim.core.util.KnowThyselfUtil;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.VersionedIdentifier;
import org.osgi.framework.Version;

/**
 * Static helpers that decide whether the medium offers a newer version of any installed feature.
 */
public class TrimUtil {
	
	/**
	 * Find out if updates are available, by comparing the medium to the application's
	 * installed features.
	 *
	 * @return True if updates are found. Otherwise false.
	 */
	public static boolean areUpdatesAvailabe() {
		boolean result = false;
		
		// read features
		try {
			IFeatureReference[] installRefs = KnowThyselfUtil.getFeatures();

			// read medium
			ISite site = MediumReader.readSite();
			// A null site means there is no medium, so the result stays false.
			if (site != null) {
				IFeatureReference[] mediumRefs = site.getFeatureReferences();
				
				result = foundUpdate(installRefs, mediumRefs);
			}
		
		} catch (CoreException cEx) {
			// A failure while reading the features or the medium is logged and reported as "no
			// updates".
			YIMUI.log(cEx.getMessage(), cEx);
		}
		
		return result;
	}
	
	/**
	 * Compare versionIDs.
	 * 
	 * @param installRefs Installed features.
	 * @param mediumRefs Features on the medium.
	 * 
	 * @return True if a new version was found. Otherwise false.
	 */
	static boolean foundUpdate(IFeatureReference[] installRefs, IFeatureReference[] mediumRefs) {
		boolean result = false;
		
		// Stops at the first installed feature whose medium version is newer. A CoreException on
		// one feature only skips that feature.
		for (int i=0; !result && i < installRefs.length; i++) {
			try {
				VersionedIdentifier pvi = installRefs[i].getVersionedIdentifier();
				IFeatureReference mediumRef = findRef(pvi.getIdentifier(), mediumRefs);
				
				if (mediumRef != null) {
					// OSGi Version orders by major, minor, micro, then qualifier. For example,
					// 1.2.0 installed and 1.10.0 on the medium counts as an update.
					Version installVersion = new Version(pvi.getVersion().toString());
					
					VersionedIdentifier mediumPvi = mediumRef.getVersionedIdentifier();
					Version mediumVersion = new Version(mediumPvi.getVersion().toString());
					
					result = mediumVersion.compareTo(installVersion) > 0;
				}
			} catch (CoreException cEx) {
				YIMUI.log(cEx.getMessage(), cEx);
			}
		}
		
		return result;
	}
	
	private static IFeatureReference findRef(String id, IFeatureReference[] refs) throws CoreException {
		IFeatureReference result = null;
		
		// The first reference with a matching id wins, so later duplicates are ignored.
		for (int i=0; result == null && i < refs.length; i++)
			if (id.equals(refs[i].getVersionedIdentifier().getIdentifier()))
				result = refs[i];
		
		return result;
	}
}
