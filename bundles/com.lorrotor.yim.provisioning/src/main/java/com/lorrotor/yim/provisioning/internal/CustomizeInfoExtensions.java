/*
 * Describes further contributions to an existing profile customizer, read from this plugin's
 * profileCustomizationExtensions extension point. createExtensions compares each element's
 * profileCustomizationId attribute with the origin's plugin id and id joined by a dot, and for
 * each match records the contributing bundle's name, the element's name and icon, and the
 * feature_id of each required_feature child. Instances only hold these values and expose them
 * through getters.
 */
package com.lorrotor.yim.provisioning.internal;

import com.lorrotor.yim.provisioning.YIMProvisioning;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Manages extensions for customizer pages.
 */
public class CustomizeInfoExtensions {
	/**
	 * Differs from the featureId attribute that CustomizeInfo reads for its own required_feature
	 * children.
	 */
	private static final String ATT_ID = "feature_id";

	private static final String EXT_POINT_NAME = "profileCustomizationExtensions";

	private static final String EXTENDED_CUSTOMIZATION = "profileCustomizationId";	
	private static final String ATT_ICON = "icon";
	private static final String ATT_NAME = "name";
	private static final String ELEM_REQ_FEATURES = "required_feature";
	
	/**
	 * Stores the array passed in as given.
	 */
	private String[] requiredFeatureIds;
	private String iconPath;
	private String name;
	private String pluginId;
	
	public CustomizeInfoExtensions(String pluginId, String name, String iconPath, String[] featureIds) {
		this.pluginId = pluginId;
		this.name = name;
		this.iconPath = iconPath;
		this.requiredFeatureIds = featureIds;
	}
	
	public String[] getRequiredFeatureIds() {
		return requiredFeatureIds;
	}
	
	public String getIconPath() {
		return iconPath;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Factory method for {@link CustomizeInfoExtensions} elements. Returns an
	 * empty array if no extensions are registered for the origin.
	 *
	 * @param origin
	 *            the customization to look up the extensions for.
	 * @return the array of extensions.
	 */
	public static CustomizeInfoExtensions[] createExtensions(Extension origin) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Looks up the extension point by namespace and simple name, which together form the
		// point's full id.
		IConfigurationElement[] all = registry.getConfigurationElementsFor(YIMProvisioning.PLUGIN_ID, EXT_POINT_NAME);
		List<CustomizeInfoExtensions> result = new ArrayList<CustomizeInfoExtensions>();
		for (IConfigurationElement each : all) {
			String extended = each.getAttribute(EXTENDED_CUSTOMIZATION);
			// Uses equals on the computed key, so an element without the attribute never matches;
			// with plugin id "a.b" and id "c" the element must name "a.b.c".
			if (getFullyQualifiedProfileCustomizationId(origin).equals(extended)) {
				String[] featureIds = extractFeatureIds(each);
				// The contributor's name identifies the bundle that declared the element, which
				// may differ from the origin's plugin.
				String bundleId = each.getContributor().getName();
				CustomizeInfoExtensions element = new CustomizeInfoExtensions(bundleId, each.getAttribute(ATT_NAME),
						each.getAttribute(ATT_ICON), featureIds);
				result.add(element);
			}
		}
		return result.toArray(new CustomizeInfoExtensions[result.size()]);
	}

	private static String[] extractFeatureIds(IConfigurationElement reqComponents) {
		List<String> result = new ArrayList<String>();
		IConfigurationElement[] all = reqComponents.getChildren(ELEM_REQ_FEATURES);
		for (IConfigurationElement each : all) {
			result.add(each.getAttribute(ATT_ID));
		}
		return result.toArray(new String[result.size()]);
	}

	private static String getFullyQualifiedProfileCustomizationId(Extension origin) {
		// String.valueOf and StringBuilder.append turn a null part into the text "null", e.g. a
		// null plugin id with id "c" gives "null.c".
		return new StringBuilder(String.valueOf(origin.getPluginId())).append(".").append(origin.getId()).toString();
	}

	public String getPluginId() {
		return pluginId;
	}
}
