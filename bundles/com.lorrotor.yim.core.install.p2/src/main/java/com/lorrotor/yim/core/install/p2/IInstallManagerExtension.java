/*
 * Defines the contract for pluggable planning: doPlan turns a profile change request into a
 * provisioning plan, searched in the given repositories, or throws. The constants name this
 * bundle's extension point, PLUGIN_ID plus ".extension", and the attribute that holds the
 * implementing class.
 */
package com.lorrotor.yim.core.install.p2;

import com.lorrotor.yim.core.install.InstallManagerException;

import java.net.URI;

import org.eclipse.equinox.internal.p2.director.ProfileChangeRequest;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;

public interface IInstallManagerExtension {
	public static final String EXT_POINT = Activator.PLUGIN_ID + ".extension"; //$NON-NLS-1$
	public static final String EXT_ATTR_CLASS = "class"; //$NON-NLS-1$

	public abstract IProvisioningPlan doPlan(IProvisioningAgent agent, ProfileChangeRequest request, URI[] repositoryURIs) throws InstallManagerException;
}
