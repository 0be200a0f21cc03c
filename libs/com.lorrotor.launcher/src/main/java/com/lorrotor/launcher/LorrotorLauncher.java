package com.lorrotor.launcher;

import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.YimPlugin;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The launcher bundle's activator: its log, images and the Monsoon client the launcher works
 * with.
 */
public class LorrotorLauncher implements BundleActivator {

	public static final String PLUGIN_ID = "com.lorrotor.launcher"; //$NON-NLS-1$

	private static LorrotorLauncher plugin;

	private static Image[] shellImages;

	private BundleContext context;

	public static LorrotorLauncher getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		plugin = this;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		plugin = null;
		context = null;
	}

	public BundleContext getContext() {
		return context;
	}

	/**
	 * The client of the server chosen at start, the same one that the login manager logs in.
	 */
	public IMonsoon getMonsoon() {
		return YimPlugin.getOperationManager().getMonsoon();
	}

	public static void log(String message) {
		log(message, null);
	}

	public static void log(String message, Throwable thr) {
		IStatus status = new Status(thr == null ? IStatus.INFO : IStatus.ERROR, PLUGIN_ID, String.valueOf(message), thr);
		Platform.getLog(Platform.getBundle(PLUGIN_ID)).log(status);
	}

	/**
	 * @return the launcher's window icons, made once for the display
	 */
	public static synchronized Image[] getShellImages(Display display) {
		if (shellImages == null) {
			ImageDescriptor icon = ImageDescriptor.createFromURL(FileLocator.find(Platform.getBundle(PLUGIN_ID), new Path("images/launcher_4_32x32x32.png"), null)); //$NON-NLS-1$
			shellImages = new Image[] { icon.createImage(display) };
			display.disposeExec(new Runnable() {
				public void run() {
					shellImages[0].dispose();
					shellImages = null;
				}
			});
		}
		return shellImages;
	}
}
