package com.lorrotor.yim.core.util;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.target.TargetAnalyzer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.IImport;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.VersionedIdentifier;

/**
 * Static helpers over update-manager feature references. A CoreException from an identifier lookup
 * is logged and turns into a null value instead of being thrown.
 */
public class ModelUtil {

	/**
	 * Retrieves all feature references for the specified scenario.
	 * <br>
	 * <br>
	 * Only references that the ContainmentManager treats as contained
	 * are included.
	 *
	 * @param Scenario scenario
	 *
	 * @return IFeatureReference[]
	 */
	public static IFeatureReference[] getFeatureRefs(IScenario scenario) {

		if (scenario == null) {

			throw new IllegalArgumentException();
		}

		return getFeatureRefs(new IScenario[] {scenario});
	}

	/**
	 * First collects all feature ids from the specified scenario
	 * and returns the corresponding feature references from the
	 * distribution.
	 *
	 * <br>
	 * <br>
	 * Only references that the ContainmentManager treats as contained
	 * are included.
	 *
	 * @param IScenario[] scens
	 *
	 * @return IFeatureReference[] the feature references from
	 *         the distribution;
	 */
	public static IFeatureReference[] getFeatureRefs(IScenario[] scens) {

		if (scens == null) {

			throw new IllegalArgumentException();
		}

		ArrayList featureRefs = new ArrayList();
		// The ids are collected in a set, so a feature listed in several scenarios yields one
		// reference. The result order follows set iteration, not scenario order.
		Set featureIds = getFeatureIds(scens);

		for (Iterator iter = featureIds.iterator(); iter.hasNext();) {

			String featureId = (String) iter.next();
			IFeatureReference ref = getFeatureRefFromMedium(featureId);

			// Ids with no reference on the medium site are dropped without logging, as are
			// references not treated as contained.
			if (ref != null && ContainmentManager.treatAsContained(ref)) {

				featureRefs.add(ref);
			}
		}

		return toFeatureRefArray(featureRefs);
	}

	/**
	 * Returns the corresponding feature reference for the
	 * specified feature id from the distribution. The feature
	 * reference contain feature specific information, like
	 * label.
	 *
	 * @param String id
	 *
	 * @return IFeatureReference
	 */
	public static IFeatureReference getFeatureRefFromMedium(String id) {

		ISite site = MediumReader.readSite();
		return getFeatureRefFromMedium(id, site);
	}

	/**
	 * Returns the corresponding feature reference for the
	 * specified feature id from the distribution. The feature
	 * reference contain feature specific information, like
	 * label.
	 *
	 * @param String id
	 * @param ISite the site to retrieve the features from.
	 *
	 * @return IFeatureReference
	 */
	public static IFeatureReference getFeatureRefFromMedium(String id, ISite site) {

		IFeatureReference result = null;
		if (site != null) {

			IFeatureReference[] all = site.getFeatureReferences();
			// The loop does not stop at a match, so the last reference with the id wins.
			for (int i = 0; i < all.length; i++) {

				try {

					String featureId = all[i].getVersionedIdentifier().getIdentifier();
					if (id.equals(featureId)) {

						result = all[i];
					}

				} catch (CoreException ex) {

					//should never happen
					YimPlugin.log("Unexpected problem.", ex);
				}

			}

			return result;
		}

		return result;
	}

	/**
	 * Returns the corresponding feature identities for the
	 * specified array of feature references
	 *
	 * @param IFeatureReference[] refs
	 *
	 * @return String[] the feature identities for the references
	 */
	public static String[] getFeatureIds(IFeatureReference[] refs) {

		// An entry whose lookup fails stays null, so the result always has the same length as
		// refs.
		String[] result = new String[refs.length];

		for (int i = 0; i < refs.length; i++) {

			try {

				String featureId = refs[i].getVersionedIdentifier().getIdentifier();
				result[i] = featureId;

			} catch (CoreException ex) {

				YimPlugin.log("Unexpected problem.", ex);
			}
		}

		return result;
	}

	/**
	 * @return String the feature id for the feature reference
	 */
	public static String getFeatureId(IFeatureReference ref) {

		String result = null;
		try {

			result = ref.getVersionedIdentifier().getIdentifier();

		} catch (CoreException ex) {

			//should never happen...
			YimPlugin.log("Unexpected problem.", ex);
		}

		return result;
	}

	/**
	 * @return PluginVersionIdentifier of the feature reference
	 */
	public static PluginVersionIdentifier getFeatureVersion(IFeatureReference ref) {

		PluginVersionIdentifier result = null;
		try {

			result = ref.getVersionedIdentifier().getVersion();

		} catch (CoreException ex) {

			//should never happen...
			YimPlugin.log("Unexpected problem.", ex);
		}

		return result;
	}

	/**
	 * Examines the requirements for the specified feature
	 * reference.
	 *
	 * @param IFeatureReference ref
	 *
	 * @exception CoreException
	 *
	 * @return Requirement[]
	 */
	public static Requirement[] getRequirements(IFeatureReference ref) throws CoreException {

		return getRequirements(ref, new NullProgressMonitor());
	}

	/**
	 * Examines the requirements for the specified feature
	 * reference.
	 *
	 * @param IFeatureReference ref
	 * @param IProgressMonitor mon
	 *
	 * @exception CoreException
	 *
	 * @return Requirement[]
	 */
	public static Requirement[] getRequirements(IFeatureReference ref,
			IProgressMonitor mon) throws CoreException {

		String featureId = getFeatureId(ref);
		String msg = new StringBuffer(String.valueOf(CoreTexts.modelUtil_finding)).append(" '").append(featureId).append("'").toString();
		// The 100 units are split 80 for loading the feature and 20 once every import has become a
		// Requirement.
		mon.beginTask(msg, 100);
		List list = new ArrayList();
		try {
			IFeature feature = ref.getFeature(new SubProgressMonitor(mon, 80));
			IImport[] imports = feature.getImports();

			for (int i = 0; i < imports.length; i++) {

				String id = imports[i].getVersionedIdentifier()
				.getIdentifier();

				boolean isPlugin = imports[i].getKind() == IImport.KIND_PLUGIN;

				String desc = createDescription(featureId, id, isPlugin);
				// Any rule other than RULE_NONE counts as version restricted.
				boolean isVersionRestricted = imports[i].getRule() != IImport.RULE_NONE;

				list.add(new Requirement(id, isPlugin, isVersionRestricted, desc));
			}

			mon.worked(20);
		} catch (CoreException cex) {

			// The exception is rethrown unchanged, and the finally block still calls done.
			throw cex;

		} finally {

			mon.done();
		}

		return toRequirementArray(list);
	}

	/**
	 * @param IFeatureReference[] candidates
	 * @param Requirement requirement
	 * @param IProgressMonitor mon
	 *
	 * @return boolean
	 * @exception CoreException
	 */
	public static boolean isMatched(IFeatureReference[] candidates, Requirement requirement,
			IProgressMonitor mon) throws CoreException {

		boolean result = false;

		// One unit is reported per candidate. The loop stops at the first match, so the remaining
		// units are only closed by done.
		mon.beginTask(new StringBuffer(String.valueOf(CoreTexts.modelUtil_checking)).append(" '")
				.append(requirement.getId()).append("'").toString(), candidates.length);

		for (int i = 0; !result && i < candidates.length; i++) {

			SubProgressMonitor subMon = new SubProgressMonitor(mon, 1);
			if (requirement.isPlugin()) {

				result = containsPlugin(candidates[i], requirement.getId(), subMon);

			} else {

				String featureId = getFeatureId(candidates[i]);
				// A feature requirement matches on id alone. The version rule is not checked.
				result = featureId.equals(requirement.getId());
			}
		}

		mon.done();
		return result;
	}

	/**
	 * @param String pluginId
	 * @param ISite site
	 * @param IProgressMonitor mon
	 *
	 * @return IFeatureReference
	 * @exception CoreException
	 */
	public static IFeatureReference getDeclaringFeature(String pluginId,
			ISite site, IProgressMonitor mon) throws CoreException {

		IFeatureReference result = null;
		IFeatureReference[] all = site.getFeatureReferences();

		mon.beginTask(CoreTexts.modelUtil_looking, all.length);
		// The first reference in site order whose feature contains the plugin is returned. The
		// result is null if none does.
		for (int i = 0; result == null && i < all.length; i++) {

			SubProgressMonitor subMon = new SubProgressMonitor(mon, 1);
			if (containsPlugin(all[i], pluginId, subMon)) {

				result = all[i];
			}
		}

		mon.done();
		return result;
	}

	/**
	 * Evaluates and returns the latest version of the specified feature
	 * id among the specified feature references.
	 *
	 * @param IFeatureReference[] refs
	 * @param String featureId
	 *
	 * @return IFeatureReference
	 *
	 * @exception CoreException
	 */
	public static IFeatureReference findLatest(IFeatureReference[] refs, String featureId) throws CoreException {

		IFeatureReference result = null;
		List candidates = new ArrayList();

		for (int i = 0; i < refs.length; i++) {

			VersionedIdentifier vid = refs[i].getVersionedIdentifier();
			if (featureId.equals(vid.getIdentifier())) {

				candidates.add(refs[i]);
			}

		}

		for (Iterator it = candidates.iterator(); it.hasNext();) {

			IFeatureReference ref = (IFeatureReference)it.next();
			if (result == null) {

				result = ref;

			} else {

				PluginVersionIdentifier pvi = ref.getVersionedIdentifier().getVersion();
				VersionedIdentifier vi = result.getVersionedIdentifier();
				PluginVersionIdentifier resVersion = vi.getVersion();

				// Only a strictly greater version replaces the current result, so among equal
				// versions the earliest reference stays. For example, versions 1.0, 2.0, 2.0
				// return the first 2.0.
				if (pvi.isGreaterThan(resVersion)) {

					result = ref;
				}
			}
		}

		return result;
	}

	/**
	 * @return IConfiguredSite
	 * @throws CoreException
	 */
	public static IConfiguredSite getYIMInstallSite() throws CoreException {

		ILocalSite localSite = SiteManager.getLocalSite();
		IInstallConfiguration config = localSite.getCurrentConfiguration();

		IConfiguredSite[] sites = config.getConfiguredSites();
		IConfiguredSite productSite = null;

		// The first configured site marked as the product site is returned, or null if there is
		// none.
		for (int i = 0; productSite == null && i < sites.length; i++) {

			if (sites[i].isProductSite()) {

				productSite = sites[i];
			}
		}

		return productSite;
	}

	/**
	 * Evaluates if an upgrade or other operation on the feature is relevant to do.
	 *
	 * @param IFeatureReference ref
	 *
	 * @return boolean true if the user should select this feature
	 */
	public static boolean selectToInstall(IFeatureReference ref) {

		String featureId = getFeatureId(ref);
		PluginVersionIdentifier pvi = getFeatureVersion(ref);

		// True when the feature is not installed at all, or is installed but not up to date with
		// this version.
		if (!TargetAnalyzer.getInstance().isInstalled(featureId) ||
				!TargetAnalyzer.getInstance().isUpToDate(featureId, pvi)) {

			return true;
		}

		return false;
	}

	/**
	 * @param IFeatureReference ref
	 * @param String pluginId
	 * @param IProgressMonitor mon
	 *
	 * @return boolean
	 * @exception CoreException
	 */
	public static boolean containsPlugin(IFeatureReference ref, String pluginId, IProgressMonitor mon) throws CoreException {

		boolean result = false;

		mon.beginTask(new StringBuffer(String.valueOf(CoreTexts.modelUtil_checkingPlugin)).append(" '")
				.append(pluginId).append("'").toString(), 100);

		// 20 of the 100 units go to loading the feature. The other 80 are reported after the
		// plugin scan.
		SubProgressMonitor subMon = new SubProgressMonitor(mon, 20);

		IFeature feature = ref.getFeature(subMon);
		IPluginEntry[] entries = feature.getPluginEntries();

		for (int i = 0; !result && i < entries.length; i++) {

			String id = entries[i].getVersionedIdentifier().getIdentifier();
			result = id.equals(pluginId);
		}

		mon.worked(80);
		mon.done();
		return result;
	}

	/**
	 * @param String   featureId
	 * @param String   id
	 * @param boolean isPlugin
	 *
	 * @return String
	 */
	private static String createDescription(String featureId, String id, boolean isPlugin) {

		// For feature a needing plugin b this gives "Feature 'a' ", then the requires text, then "
		// plugin 'b'.".
		String type = isPlugin ? " plugin '" : " feature '";
		return new StringBuffer("Feature '").
		append(featureId).append("' ")
		.append(CoreTexts.modelUtil_requires)
		.append(type)
		.append(id).append("'.").toString();
	}

	/**
	 * @param IScenario[] scenarios
	 *
	 * @return Set of feature ids
	 */
	private static Set getFeatureIds(IScenario[] scenarios) {

		Set featureIds = new HashSet();

		for (int i = 0; i < scenarios.length; i++) {

			IScenario scenario = scenarios[i];
			String[] scenarioFeatures = scenario.getFeatures();

			for (int j = 0; j < scenarioFeatures.length; j++) {

				featureIds.add(scenarioFeatures[j]);
			}
		}

		return featureIds;
	}

	/**
	 * @param List refs
	 * @return IFeatureReference[]
	 */
	private static IFeatureReference[] toFeatureRefArray(List refs) {

		IFeatureReference[] result = new IFeatureReference[refs.size()];

		// toArray fills the pre-sized array and returns it, so the cast holds.
		return (IFeatureReference[])refs.toArray(result);
	}

	/**
	 * @param List list
	 * @return Requirement[]
	 */
	private static Requirement[] toRequirementArray(List list) {

		Requirement[] result = new Requirement[list.size()];
		list.toArray(result);

		return result;
	}
}
