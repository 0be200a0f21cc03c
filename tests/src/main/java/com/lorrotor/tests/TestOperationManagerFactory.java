package com.lorrotor.tests;

import java.io.File;

import org.eclipse.core.runtime.Platform;

import com.lorrotor.model.Slice;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.services.IServiceFactory;
import com.lorrotor.yim.core.util.IPlatformEnvironment;
import com.lorrotor.yim.core.util.PlatformEnvironmentUtil;

/**
 * Hands the core's tests an operation manager on the Monsoon stand-in (registered in plugin.xml;
 * the program's own factory is the workbench's).
 */
public class TestOperationManagerFactory implements IServiceFactory {

	private static OperationManager instance;

	public synchronized Object getImplementation() {
		if (instance == null) {
			IPlatformEnvironment[] platforms = { PlatformEnvironmentUtil.createPlatformEnvironment(Platform.getOS(), Platform.getOS(), Platform.getWS(), Platform.getOSArch()) };
			File installation = new File(Platform.getInstallLocation().getURL().getPath());
			instance = new OperationManager(installation.getAbsolutePath(), platforms, Slice.UNDEFINED, Servers.newMonsoon(), () -> platforms);
		}
		return instance;
	}
}
