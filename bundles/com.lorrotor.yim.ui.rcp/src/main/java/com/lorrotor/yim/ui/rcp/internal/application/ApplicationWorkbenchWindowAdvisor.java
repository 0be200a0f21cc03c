/*
 * Configures each workbench window before and after it opens. Before opening it sets the initial
 * size, cool bar, progress indicator, hidden status line and title; once the shell exists it
 * applies the shell images and, only together with them, a second title.
 */
package com.lorrotor.yim.ui.rcp.internal.application;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {
	/**
	 * May be null; postWindowCreate then keeps the default shell icons and the title from
	 * preWindowOpen.
	 */
	private Image[] shellImages;

	public ApplicationWorkbenchWindowAdvisor(final IWorkbenchWindowConfigurer configurer, final Image[] shellImages) {
        super(configurer);
        this.shellImages = shellImages; 
    }

    @Override
	public ActionBarAdvisor createActionBarAdvisor(final IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }

    @Override
    public void postWindowCreate() {
      super.postWindowCreate();
      // The text "Lorrotor Launcher" is only set together with the icons. Without images, the title
      // set in preWindowOpen remains.
      if(shellImages != null) {
	      final IWorkbenchWindow window = getWindowConfigurer().getWindow();
	      window.getShell().setImages(shellImages);
	      window.getShell().setText("Lorrotor Launcher"); //$NON-NLS-1$
      }
    }
    
    @Override
    public void preWindowOpen() {
        final IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// Base size is 1200 by 768; on the win32 windowing system it grows to 1260 by 848.
		final Point initialSize = new Point(1200, 768);
        if("win32".equals(Platform.getWS())) { //$NON-NLS-1$
        	initialSize.x += 60;
        	initialSize.y += 80;
        }
		configurer.setInitialSize(initialSize);
        configurer.setShowCoolBar(true);
        configurer.setShowProgressIndicator(true);
        configurer.setShowStatusLine(false);
        // This title stays only when no shell images were given; otherwise postWindowCreate
        // replaces it.
        configurer.setTitle("Lorrotor Customizer");
    }
    
    @Override
    public void postWindowOpen() {
        super.postWindowOpen();
    }

}
