package com.lorrotor.yim.core.operation;

import com.lorrotor.yim.core.util.IPlatformEnvironment;

/**
 * Gives the platform environments an installation can be made for.
 */
public interface IPlatformEnvironmentProvider {

	IPlatformEnvironment[] getPlatformEnvironments();
}
