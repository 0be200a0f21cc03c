package com.lorrotor.yim.ui.internal.util;

import com.lorrotor.yim.ui.YIMUI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * The SplashUtil draws a version string onto an empty splash image and saves
 * the result as splash.bmp, which is shown while the workbench gets loaded.
 */
public class SplashUtil {

	/** '"Arial"' font name */
	private static final String FONT_NAME = "Arial"; //$NON-NLS-1$

	/** filename of the image which is used as the "splash.bmp" */
	private static final String SPLASH_FILENAME = "splash.bmp"; //$NON-NLS-1$
	private static final String OUT_BUNDLE_ID = "com.lorrotor.distribution"; // NON-NLS-1$
	/** location of the empty splash image the version is drawn onto */
	private static final String EMPTYSPLASH_LOCATION = "/branding/emptysplash.bmp"; //$NON-NLS-1$
	
	private static final String IN_BUNDLE_ID = "com.lorrotor.yim.ui"; // NON-NLS-1$

	/** '"Arial"' font size */
	private static final int FONT_SIZE = 10;

	/** Y position */
	private static final int Y_POS = 215;

	/** X position */
	private static final int X_POS = 390;

	/**
	 * Creates a splash screen with version information.
	 * 
	 * @param version
	 *            version string which is printed at the splash (must not be
	 *            <code>null</code>)
	 */
	public static void generate(String version) {
		// Must run on the SWT UI thread, because Display.getCurrent() returns null on any other
		// thread.
		Display display = Display.getCurrent();

		// The colors and the font are OS resources; the finally block disposes them whether or not
		// loading or saving throws.
		Color colorFont = new Color(display, new RGB(255, 255, 255));
		Color colorShadow = new Color(display, new RGB(0, 0, 0));
		Font font = new Font(display, FONT_NAME, FONT_SIZE, SWT.BOLD);

		Image splash = null;
		GC gc = null;
		try {
			splash = loadEmptySplash();
			gc = new GC(splash);
			gc.setFont(font);
			gc.setTextAntialias(SWT.ON);

			// The text is right-aligned so that it ends at X_POS; a string 60 pixels wide starts
			// at x = 330.
			Point textExtent = gc.textExtent(version);
			// The shadow is drawn first, 2 pixels right and 1 down at alpha 70, so the white text
			// drawn after it covers it. Alpha must be back at 255 before the main text is drawn.
			gc.setForeground(colorShadow);
			gc.setAlpha(70);
			gc.drawString(version, X_POS - textExtent.x + 2, Y_POS + 1, true);
			gc.setForeground(colorFont);
			gc.setAlpha(255);
			gc.drawString(version, X_POS - textExtent.x, Y_POS, true);

			saveBootSplash(splash);

			splash.dispose();
			gc.dispose();
		} catch (IOException ioe) {
			// The IOException is swallowed and printed only while "splash" tracing is on; any
			// splash.bmp already on disk is left as it was.
			if (YIMUI.isTracing("splash")) { //$NON-NLS-1$
				ioe.printStackTrace();
			}
		} finally {
			if (gc != null) {
				gc.dispose();
			}
			if (splash != null) {
				splash.dispose();
			}
			colorFont.dispose();
			colorShadow.dispose();
			font.dispose();
		}

	}

	/**
	 * Reads the empty splash from bundle IN_BUNDLE_ID. The caller owns the returned image and must
	 * dispose it.
	 */
	private static Image loadEmptySplash() throws IOException {
		Bundle inBundle = Platform.getBundle(IN_BUNDLE_ID);
		URL emptySplashEntry = inBundle.getEntry(EMPTYSPLASH_LOCATION);
		InputStream is = emptySplashEntry.openStream();
		Image splash = new Image(Display.getCurrent(), is);
		is.close();
		return splash;
	}

	private static void saveBootSplash(Image splash) throws IOException {
		File outSplashFile = getOutFile();
		if (outSplashFile == null) {
			return;
		}
		File outDir = outSplashFile.getParentFile();
		// Returns silently when there is no image or the target directory does not exist; no
		// directory is created.
		if (splash == null || outDir.isDirectory() == false) {
			return;
		}

		// Any existing splash.bmp is deleted before the new one is written.
		if (outSplashFile.exists()) {
			outSplashFile.delete();
		}
		ImageLoader imageLoader = new ImageLoader();
		imageLoader.data = new ImageData[] { splash.getImageData() };
		imageLoader.save(outSplashFile.getPath(), SWT.IMAGE_BMP);
	}

	/**
	 * Looks up the bundle {@value SplashUtil#OUT_BUNDLE_ID} and returns the
	 * file object for the {@value SplashUtil#SPLASH_FILENAME} inside it.
	 * 
	 * @return file object for the {@value SplashUtil#SPLASH_FILENAME}, or
	 *         <code>null</code> if the bundle could not be resolved
	 * @throws IOException
	 *             IOException
	 */
	private static File getOutFile() throws IOException {
		File result = null;
		final Bundle outBundle = Platform.getBundle(OUT_BUNDLE_ID);
		if (outBundle != null) {
			URL bundleEntry = outBundle.getEntry("/"); //$NON-NLS-1$
			// The bundle root is resolved to a platform URL. Saving only goes ahead when its path
			// names an existing directory.
			String bundlePathName = FileLocator.resolve(bundleEntry).getFile();
			IPath outPath = new Path(bundlePathName).append(SPLASH_FILENAME);
			result = new File(outPath.toOSString());
		} else {
			if (YIMUI.isTracing("splash")) { //$NON-NLS-1$
				System.out.println("Could not resolve bundle " + //$NON-NLS-1$
						OUT_BUNDLE_ID);
			}
		}
		return result;
	}

}
