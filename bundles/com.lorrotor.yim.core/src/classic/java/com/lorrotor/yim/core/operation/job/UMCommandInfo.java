package com.lorrotor.yim.core.operation.job;

import org.eclipse.core.runtime.Platform;

/**
 * Represents an Update Manager command (install, uninstall, disable, enable)
 * for a Feature.
 * The command provides all information needed by {@link FeatureInstallForwarder} to dispatch
 * the command correctly.
 */
class UMCommandInfo {
	
	/**
	 * Passed verbatim as the value of -command.
	 */
	static final String CMD_INSTALL = "install"; //$NON-NLS-1$ 
	static final String CMD_UNINSTALL = "uninstall"; //$NON-NLS-1$
	static final String CMD_DISABLE = "disable"; //$NON-NLS-1$
	static final String CMD_ENABLE = "enable"; //$NON-NLS-1$
	

	
	private final String command;
	private final String distLocation;
	private final String targetLocation;
	private final String featureId;
	private final String version;
	
	UMCommandInfo(String command, String distLocation, String targetLocation,
			String featureId,String version) {
		super();
		this.command = command;
		this.distLocation = distLocation;
		this.targetLocation = targetLocation;
		this.featureId = featureId;
		this.version = version;
	}

	/**
	 * Flag and value pairs in fixed order; targetLocation is not among them and is read through
	 * getTargetLocation.
	 */
	String[] createAppArguments() {
		return new String[] {

				"-command", command, //$NON-NLS-1$
				"-from", distLocation, //$NON-NLS-1$
				"-ws", getWindowSystem(),   //$NON-NLS-1$    
				"-featureId", featureId,  //$NON-NLS-1$
				"-version", version   //$NON-NLS-1$
		};
		
	}

	
	public String getTargetLocation() {

		return targetLocation;
	}

	private String getWindowSystem() {
		// Read on each call, so the arguments carry the window system of the running platform.
		return Platform.getWS();
	}
}
