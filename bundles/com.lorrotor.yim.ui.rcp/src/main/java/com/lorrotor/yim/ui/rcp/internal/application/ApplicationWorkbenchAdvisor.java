/*
 * Gives the workbench one window advisor per new window, handing each the same shell images, and
 * names the perspective that a new window opens with.
 */
package com.lorrotor.yim.ui.rcp.internal.application;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * Returned by getInitialWindowPerspectiveId as the perspective for the first window.
	 */
	private static final String PERSPECTIVE_ID = "com.lorrotor.yim.ui.base.internal.perspective.YIMPerspective2"; //$NON-NLS-1$

	private final Image[] shellImages;

	public ApplicationWorkbenchAdvisor(final Image[] shellImages){
		this.shellImages = shellImages;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(final IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer, this.shellImages);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}
}
