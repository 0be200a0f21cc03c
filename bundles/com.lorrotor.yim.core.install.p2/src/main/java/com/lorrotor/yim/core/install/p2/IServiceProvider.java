/*
 * Acquires services by name and releases all acquired services together.
 */
package com.lorrotor.yim.core.install.p2;

public interface IServiceProvider {
	public abstract Object acquireService(String serviceName);
	public abstract void releaseAllServices();
}
