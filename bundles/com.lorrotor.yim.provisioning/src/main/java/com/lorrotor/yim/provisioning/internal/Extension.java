/*
 * Holds one customizer contribution from the extension point: display name, id, icon path, page,
 * contributing plugin id, workspace flag and description. The status is read from the page on each
 * call rather than stored.
 */
package com.lorrotor.yim.provisioning.internal;

import com.lorrotor.lib.ParamCheck;
import com.lorrotor.yim.provisioning.IProfileCustomizerPage;

import org.eclipse.core.runtime.IStatus;

/**
 * Describes a profile customizer contributed via the extension point.
 */
public class Extension extends StatusProvider {

	private final IProfileCustomizerPage customizerPage;
	private final String id;
	private final String name;
	private final String icon;
	private final String pluginId;
	private final boolean requiresWorkspace;
	private String description;

	public Extension(String name, String id, String icon, IProfileCustomizerPage customizerPage, String pluginId,
			boolean requiresWorkspace, String description) {
		this.name = name;
		this.id = id;
		this.icon = icon;
		this.customizerPage = customizerPage;
		this.pluginId = pluginId;
		this.requiresWorkspace = requiresWorkspace;
		this.description = description;
		// Runs after the fields are assigned; CustomizeInfo maps a missing description to the
		// empty string before calling here.
		ParamCheck.isNotNull("description", description);
	}

	public Extension(String name, String id, String icon, IProfileCustomizerPage customizerPage, String pluginId,
			boolean requiresWorkspace) {
		// Passes an empty description for callers that have none.
		this(name, id, icon, customizerPage, pluginId, requiresWorkspace, "");
	}

	@Override
	public IProfileCustomizerPage getCustomizerPage() {
		return customizerPage;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getPluginId() {
		return pluginId;
	}

	@Override
	public IStatus getStatus() {
		// Delegates on every call, so the result reflects the page's current input.
		return customizerPage.getStatus();
	}

	@Override
	public String toString() {
		// For id "x" this gives "Extension id: x".
		return new StringBuilder("Extension id: ").append(getId()).toString();
	}

	public boolean requiresWorkspace() {
		return requiresWorkspace;
	}

	public String getDescription() {
		return description;
	}
}
