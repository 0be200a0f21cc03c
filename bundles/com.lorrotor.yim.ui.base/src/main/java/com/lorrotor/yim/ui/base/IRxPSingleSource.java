/*
 * Names an extension point id and its class attribute, and declares one method that runs a
 * LorrotorJob with a Display and progress monitor and returns an IStatus.
 */
package com.lorrotor.yim.ui.base;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;

public interface IRxPSingleSource {

    public static final String SINGLE_SOURCE_EP = "com.lorrotor.yim.ui.base.singlesource"; //$NON-NLS-1$
    public static final String ATT_CLASS = "class"; //$NON-NLS-1$

    IStatus runJobWithDisplay(final LorrotorJob job, final Display display, final IProgressMonitor monitor);
}
