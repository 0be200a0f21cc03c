/*
 * Supplies DependencyGraph with each element's raw dependencies, before they are filtered to graph
 * members.
 */
package com.lorrotor.yim.core.internal.util;

import org.eclipse.core.runtime.CoreException;

public interface IDependencyGraphInfo {
	
	Object[] getDependenciesFor(Object element) throws CoreException;
	
}
