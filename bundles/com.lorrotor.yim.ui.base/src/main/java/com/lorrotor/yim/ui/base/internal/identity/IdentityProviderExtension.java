/*
 * Holds the id, display name, icon and implementation of one identity provider, as used by
 * IdentityProviderChooser to filter providers by id and to label their tabs.
 */
package com.lorrotor.yim.ui.base.internal.identity;

import com.lorrotor.yim.ui.base.identity.IIdentityProvider;

import org.eclipse.swt.graphics.Image;

public class IdentityProviderExtension {
	private IIdentityProvider provider;
	private String id;
	private String name;
	private Image icon;

	/**
	 * Each value is stored as given and is never reassigned after construction.
	 */
	public IdentityProviderExtension(final String id, final String name, final IIdentityProvider provider,
			final Image icon) {
		this.id = id;
		this.name = name;
		this.provider = provider;
		this.icon = icon;
	}

	public IIdentityProvider getProvider() {
		return provider;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Image getIcon() {
		return icon;
	}

}
