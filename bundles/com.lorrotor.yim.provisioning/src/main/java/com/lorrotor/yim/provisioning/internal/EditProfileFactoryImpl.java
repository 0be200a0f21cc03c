/*
 * Supplies the factory's provisioning viewers as ProvisioningViewerImpl instances built from the
 * given parent and display flags.
 */
package com.lorrotor.yim.provisioning.internal;

import com.lorrotor.yim.ui.base.internal.actions.EditProfileFactory;
import com.lorrotor.yim.ui.base.internal.views.ProvisioningViewer;

import org.eclipse.swt.widgets.Composite;

/**
 * Factory implementation for creating provisioning elements of the yim.
 */
public class EditProfileFactoryImpl extends EditProfileFactory {

	public ProvisioningViewer createProvisioningViewer(Composite parent) {
		// Defaults to hiding the profile and showing help.
		return createProvisioningViewer(parent, false, true);
	}

	@Override
	public ProvisioningViewer createProvisioningViewer(Composite parent, boolean showProfile, boolean showHelp) {
		return new ProvisioningViewerImpl(parent, showProfile, showHelp);
	}

}
