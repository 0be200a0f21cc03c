/*
 * A p2 license manager whose accept, reject and acceptance queries all return false, so it never
 * reports any license as accepted.
 */
package com.lorrotor.yim.ui.launcher.internal;

import org.eclipse.equinox.p2.metadata.ILicense;
import org.eclipse.equinox.p2.ui.LicenseManager;

@SuppressWarnings("restriction")
public class LorrotorLicenseManager extends LicenseManager {
	@Override
	public boolean accept(ILicense license) {
		return false;
	}
	
	@Override
	public boolean reject(ILicense license) {
		return false;
	}
	
	@Override
	public boolean isAccepted(ILicense license) {
		return false;
	}
	
	public boolean hasAcceptedLicenses() {
		return false;
	}
}
