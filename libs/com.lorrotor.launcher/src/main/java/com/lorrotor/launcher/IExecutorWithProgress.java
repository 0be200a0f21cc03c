package com.lorrotor.launcher;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Work that reports its progress, such as installing and starting a profile.
 */
public interface IExecutorWithProgress {

	void run(IProgressMonitor monitor) throws InvocationTargetException;
}
