/*
 * Keeps profile configurations in a map keyed by each configuration's own id, and separately
 * builds the sorted list of customizer pages declared on the customization extension point. The
 * static createExtensions walks every registered element, instantiates its class, keeps only
 * IProfileCustomizerPage results, hands each page its required feature ids and wraps it with its
 * attributes in an Extension. The instance side is a plain map: the constructors, setCustomization
 * and getCustomizationForId all key by getId(), so a later configuration with an id already
 * present replaces the earlier one.
 */
package com.lorrotor.yim.provisioning.internal;

import static com.lorrotor.yim.provisioning.YIMProvisioning.ADD_DESC;
import static com.lorrotor.yim.provisioning.YIMProvisioning.ATT_CLASS;
import static com.lorrotor.yim.provisioning.YIMProvisioning.ATT_ICON;
import static com.lorrotor.yim.provisioning.YIMProvisioning.ATT_ID;
import static com.lorrotor.yim.provisioning.YIMProvisioning.ATT_NAME;
import static com.lorrotor.yim.provisioning.YIMProvisioning.ATT_REQUIRES_WORKSPACE;
import static com.lorrotor.yim.provisioning.YIMProvisioning.EXTENSION_PT_CUSTOMIZATIONS;

import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.yim.provisioning.IProfileCustomizerPage;
import com.lorrotor.yim.provisioning.YIMProvisioning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Contains the customizer data and instantiates customizer pages from the
 * extension point description.
 */
public class CustomizeInfo {

	/**
	 * Attribute and child element names read by readRequiredFeatures: each required_feature child
	 * contributes its featureId attribute.
	 */
	private static final String FEATURE_ID = "featureId";
	private static final String REQUIRED_FEATURE = "required_feature";

	/**
	 * A HashMap, so the order of getConfigurations is not the insertion order, and one entry is
	 * kept per id.
	 */
	private final Map<String, ILorrotorProfileConfiguration> configurations = new HashMap<String, ILorrotorProfileConfiguration>();

	public CustomizeInfo() {
	}

	/**
	 * Entries are added in list order, so when two configurations share an id the later one wins;
	 * a null list throws NullPointerException in the for-each.
	 */
	public CustomizeInfo(List<ILorrotorProfileConfiguration> configs) {
		for (ILorrotorProfileConfiguration config : configs) {
			configurations.put(config.getId(), config);
		}
	}

	public CustomizeInfo(ILorrotorProfileConfiguration config) {
		configurations.put(config.getId(), config);
	}

	/**
	 * Factory method for instantiating the profile customizers defined by the
	 * extension point.
	 * 
	 * @return the instantiated extensions.
	 */
	public static Extension[] createExtensions() {
		List<Extension> list = new ArrayList<Extension>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Covers every element contributed to the extension point by any plugin, not just this
		// one.
		IConfigurationElement[] config = registry.getConfigurationElementsFor(EXTENSION_PT_CUSTOMIZATIONS);
		for (int i = 0; i < config.length; i++) {
			try {
				IConfigurationElement element = config[i];
				// A class that cannot be created raises CoreException, which is caught below and
				// logged; that element is skipped and the loop continues with the next one.
				Object cust = element.createExecutableExtension(ATT_CLASS);
				// An element whose class is not a customizer page is dropped without a log entry.
				if (cust instanceof IProfileCustomizerPage) {
					String name = element.getAttribute(ATT_NAME);
					String id = element.getAttribute(ATT_ID);
					String icon = element.getAttribute(ATT_ICON);
					IProfileCustomizerPage page = (IProfileCustomizerPage) cust;
					page.setRequiredFeatureIds(readRequiredFeatures(element));
					IExtension declaringExtension = element.getDeclaringExtension();
					String namespaceIdentifier = declaringExtension.getNamespaceIdentifier();
					// parseBoolean returns false for a missing attribute or any text other than
					// "true" in any case, so "TRUE" gives true while "yes" gives false.
					boolean requiresWorkspace = Boolean.parseBoolean(element.getAttribute(ATT_REQUIRES_WORKSPACE));
					String description = element.getAttribute(ADD_DESC);
					// A missing description becomes the empty string because the Extension
					// constructor checks that the description is not null.
					if (description == null) {
						description = ""; //$NON-NLS-1$
					}
					Extension ext = new Extension(name, id, icon, page, namespaceIdentifier, requiresWorkspace, description);
					list.add(ext);
				}
			} catch (CoreException cex) {
				YIMProvisioning.log("Could not instantiate profile customizer.", cex);
			}
		}
		// Orders pages by display name with case-sensitive String.compareTo, so "Zeta" sorts
		// before "alpha"; every name must be non-null here.
		Collections.sort(list, new Comparator<Extension>() {
			@Override
			public int compare(Extension o1, Extension o2) {
				Extension e1 = o1;
				Extension e2 = o2;
				return e1.getName().compareTo(e2.getName());
			}
		});
		return list.toArray(new Extension[list.size()]);
	}

	/**
	 * Reads the required features from the given customization point
	 * declaration.
	 * 
	 * @param element
	 *            the extension point handle to get the required features for
	 *            the customizer.
	 * @return the array of required feature ids, never null.
	 */
	private static String[] readRequiredFeatures(IConfigurationElement element) {
		List<String> result = new ArrayList<String>();
		// getChildren returns an empty array when there are no children, so a customizer without
		// required features yields an empty array rather than null.
		IConfigurationElement[] featList = element.getChildren(REQUIRED_FEATURE);
		for (int j = 0; j < featList.length; j++) {
			IConfigurationElement featureElem = featList[j];
			result.add(featureElem.getAttribute(FEATURE_ID));
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Returns null when no configuration with this id has been stored.
	 */
	public ILorrotorProfileConfiguration getCustomizationForId(String id) {
		return configurations.get(id);
	}

	/**
	 * Replaces any configuration already stored under the same id.
	 */
	public void setCustomization(ILorrotorProfileConfiguration configuration) {
		configurations.put(configuration.getId(), configuration);
	}

	public boolean containsCustomization() {
		return !configurations.isEmpty();
	}

	/**
	 * Builds a new list on each call, so changing it does not change the stored map; the element
	 * order follows HashMap iteration.
	 */
	public List<ILorrotorProfileConfiguration> getConfigurations() {
		List<ILorrotorProfileConfiguration> result = new ArrayList<ILorrotorProfileConfiguration>();
		Set<String> keys = configurations.keySet();
		for (String key : keys) {
			result.add(configurations.get(key));
		}
		return result;
	}
}
