package com.lorrotor.yim.core.install.p2;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.util.IPlatformEnvironment;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.internal.p2.engine.Profile;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;

public class P2Util {

	/**
	 * Build a blank profile
	 * 
	 * @return a new plain IProfile 
	 */
	public static IProfile createBlankProfile(IProvisioningAgent agent) {
		Map<String, String> properties = new HashMap<String, String>();
		// Only the first current platform is used; an empty platform array throws here.
		IPlatformEnvironment env = YimPlugin.getOperationManager().getCurrentPlatforms()[0];
		String nl = "en_US";
		// For example: osgi.os=linux,osgi.ws=gtk,osgi.arch=x86_64,osgi.nl=en_US. The locale is
		// always en_US.
		String envString = "osgi.os=" + env.getOS() + //$NON-NLS-1$
				",osgi.ws=" + env.getWS() + //$NON-NLS-1$
				",osgi.arch=" + env.getOSArch() + //$NON-NLS-1$
				",osgi.nl=" + nl; //$NON-NLS-1$
		properties.put(IProfile.PROP_ENVIRONMENTS, envString);
		properties.put(IProfile.PROP_NL, nl);
		// Created directly with id lorrotorProfile and no parent profile.
		return new Profile(agent, "lorrotorProfile", null, properties);
	}
}
