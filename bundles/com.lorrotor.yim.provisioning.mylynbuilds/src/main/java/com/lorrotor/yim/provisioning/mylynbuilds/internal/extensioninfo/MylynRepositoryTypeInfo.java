/*
 * Reads every configuration element contributed to the repository types extension point, creates
 * the object named by its class attribute, and wraps each one that implements
 * IMylynRepositoryTypeDialog in an Extension with name, id, icon, declaring namespace and required
 * feature ids. An element whose class cannot be created is logged and skipped, and objects of
 * other types are dropped without a log. The result is sorted by name.
 */
package com.lorrotor.yim.provisioning.mylynbuilds.internal.extensioninfo;

import com.lorrotor.yim.provisioning.YIMProvisioning;
import com.lorrotor.yim.provisioning.mylynbuilds.MylynProvisioningPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Utility class to collect the right extension information from the current
 * extension registry.
 * 
 */
public class MylynRepositoryTypeInfo {
	/**
	 * Evaluated once at class initialisation from the symbolic name of the plugin's bundle plus a
	 * fixed suffix.
	 */
	public static final String EXT_PT_MYLYN_REP_TYPES =
		MylynProvisioningPlugin.getDefault().getBundle().getSymbolicName() +
		".MylynBuildsRepositoryTypes";
	
	// Extension attributes
	public static final String ATT_CLASS = "class";
	private final static String ATT_ID = "id";
	private final static String ATT_NAME = "name";
	private final static String ATT_ICON = "icon";
	private static final String REQUIRED_FEATURE_IDS = "required_feature";
	
	/**
	 * Collects all registered repository type extensions, sorted by name.
	 * 
	 * @return Array with all extensions
	 */
	public static Extension[] getExtensions() {
		Extension extension;
		List list = new ArrayList();
		IExtensionRegistry registry;
		IConfigurationElement[] config;
		IConfigurationElement element;
		IExtension declaringExtension;
		Object extensionClass;

		registry = Platform.getExtensionRegistry();
		config = registry.getConfigurationElementsFor(EXT_PT_MYLYN_REP_TYPES);
		for (int i = 0; i < config.length; i++) {
			element = config[i];
			try {
				// Creates a new object on each call, so every getExtensions call returns fresh
				// dialog instances.
				extensionClass = element.createExecutableExtension(ATT_CLASS);
				if (extensionClass instanceof IMylynRepositoryTypeDialog) {
					String name = element.getAttribute(ATT_NAME);
					String id = element.getAttribute(ATT_ID);
					String icon = element.getAttribute(ATT_ICON);

					IMylynRepositoryTypeDialog dialog = (IMylynRepositoryTypeDialog) extensionClass;
					declaringExtension = element.getDeclaringExtension();
					// The symbolic name of the contributing bundle, not of this one, so icons
					// resolve inside the bundle that declared them.
					String namespaceIdentifier = declaringExtension
							.getNamespaceIdentifier();
					
					extension = new Extension(name, id, icon, dialog,
							namespaceIdentifier,
							readRequiredFeatureIds(element.getChildren(REQUIRED_FEATURE_IDS)));
					list.add(extension);
				}
			} catch (CoreException cex) {
				YIMProvisioning.log(
						"Error while determining corresponding mylyn extensions.",
						cex);
			}
		}

		// Sort all extensions afterwards
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				Extension e1 = (Extension) o1;
				Extension e2 = (Extension) o2;
				String compareData1 = e1.getName();
				String compareData2 = e2.getName();
				// Case-sensitive ordering by String.compareTo, so a type named "Zeta" sorts before
				// one named "alpha".
				return compareData1.compareTo(compareData2);
			}
		});

		return (Extension[]) list.toArray(new Extension[list.size()]);
	}

	/**
	 * Collects the featureId attribute of each required_feature child, skipping null and empty
	 * values; children with "a", "" and no attribute give {"a"}, and no children give an empty
	 * array.
	 */
	private static String[] readRequiredFeatureIds(
			IConfigurationElement[] children) {
		
		List<String> result = new ArrayList<String>();
		for (IConfigurationElement each : children) {
			String id = each.getAttribute(IMylynRepositoryTypeDialog.FEATURE_ID);
			if (id != null && !"".equals(id)) {
				result.add(id);
			}
		}
		return result.toArray(new String[result.size()]);
	}
	
}
