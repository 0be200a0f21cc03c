/*
 * Holds one repository type read from the extension registry: name, id, icon path, the created
 * dialog object, the contributing plugin id and required feature ids. Every field is set once by
 * the package-private constructor and only read afterwards.
 */
package com.lorrotor.yim.provisioning.mylynbuilds.internal.extensioninfo;

/**
 * Class to standardize information about a Mylyn extension element.
 */
public class Extension {
	// Extension definitions
	private final String id;
	private final String name;
	private final String icon;
	private final IMylynRepositoryTypeDialog dialog;
	/**
	 * Namespace of the declaring extension; the label provider passes it to Platform.getBundle to
	 * resolve the relative icon path.
	 */
	private final String pluginId;
	private final String[] requiredFeatureIds;
	
	/**
	 * Takes name before id, unlike the field order.
	 */
	Extension(String name, String id, String icon,
			  IMylynRepositoryTypeDialog dialog,
			  String pluginId, String [] requiredFeatures) {
		this.name = name;
		this.id = id;
		this.icon = icon;
		this.dialog = dialog;
		this.pluginId = pluginId;
		this.requiredFeatureIds = requiredFeatures;
	}

	public IMylynRepositoryTypeDialog getDialogClass() {
		return this.dialog;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getIcon() {
		return this.icon;
	}
	
	public String getPluginId() {
		return this.pluginId;
	}

	/**  @return the requiredFeatureIds */
	public String[] getRequiredFeatureIds() {
		return requiredFeatureIds;
	}
	
}
