/*
 * Extends the Eclipse splash handler so that, after the standard splash is set up, a branding
 * image from this plugin's bundle is painted at the top right of the splash content and freed on
 * dispose.
 */
package com.lorrotor.yim.ui.rcp.splash;

import com.lorrotor.yim.ui.rcp.UIRcpPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.splash.EclipseSplashHandler;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SplashHandler extends EclipseSplashHandler {

	private static final String SPLASH_BRANDING = "icons/splash/lorrotor.png";

	private static final int BORDER_DISTANCE = 10;

	private Image image;

	@Override
	public void init(Shell splash) {
		super.init(splash);

		createImage();
		int width = image.getImageData().width;
		// Computed once at init, right-aligning the image with a 10-pixel inset: a 500-wide splash
		// and 100-wide image give x = 500 - 10 - 100 = 390.
		final int x_coord = getSplash().getSize().x - BORDER_DISTANCE - width;
		getContent().addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// Skips drawing once dispose has released the image.
				if (image != null && !image.isDisposed()) {
					e.gc.drawImage(image, x_coord, BORDER_DISTANCE);
				}
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
		if (image != null) {
			image.dispose();
		}
	}

	private void createImage() {
		String id = UIRcpPlugin.getDefault().getBundle().getSymbolicName();
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(id, SPLASH_BRANDING);
		image = descriptor.createImage();
	}

}
