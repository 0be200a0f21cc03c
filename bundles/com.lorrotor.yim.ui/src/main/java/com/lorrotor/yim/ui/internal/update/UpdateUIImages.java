package com.lorrotor.yim.ui.internal.update;

import com.lorrotor.yim.ui.YIMUI;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Administeres all icons used in this plugin.
 */
public class UpdateUIImages implements IUpdateUIImageNames {

  /** All icons in this plugin's world. */
  private static Map imageDescriptors;
  /** Used to track all used icons. */
  private static ImageRegistry imageRegistry;

  /* relative paths to current resources */
  private static final String WIZBAN = "icons/wizban/"; //$NON-NLS-1$

  /**
   * Returns a pristine image, loaded from the registry, for the given key.
   * 
   * @param prmKey
   *            the key used to access the image. Should be one of the constants
   *            defined in this class.
   * @return an SWT image.
   */
  public static Image getImage( String prmKey ) {
    // The registry is built on first use, so this may create it and load every declared image. The
    // registry owns the returned image, and an undeclared key yields null.
    return getImageRegistry().get( prmKey );
  }

  /**
   * Returns the info image if the given <code>status</code> matches
   * IStatus.INFO, otherwise the error image.
   * 
   * @param status
   *            the status to get an image for.
   * @return an Image appropriate to the supplied <code>status</code>.
   */

  public static Image getStatusImage( IStatus status ) {
    // Only an INFO status gets the info image. Every other severity, including WARNING and OK,
    // falls through to the error image.
    String key = ISharedImages.IMG_OBJS_ERROR_TSK;
    if ( status.matches( IStatus.INFO ) ) {
      key = ISharedImages.IMG_OBJS_INFO_TSK;
    }
    return PlatformUI.getWorkbench().getSharedImages().getImage( key );
  }

  /**
   * Returns the platform shared image for the provided key.
   * 
   * @param key
   *            the image key. Should be one of the constants defined in
   *            {@link ISharedImages}.
   * @return an image, or <code>null</code> if image is not found.
   */
  public static Image getPlatformImage( String key ) {
    ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
    return sharedImages.getImage( key );
  }

  /**
   * Returns a pristine image descriptor, loaded from the registry, for the
   * given key.
   * 
   * @param prmKey
   *            the key used to access the image. Should be one of the constants
   *            defined in this class.
   * @return an ImageDescriptor.
   */
  public static ImageDescriptor getImageDescriptor( String prmKey ) {
    // Either lookup path builds both containers, so descriptors are available before any image has
    // been requested.
    if ( imageDescriptors == null ) {
      initializeImageRegistry();
    }
    // An undeclared key yields null. A declared key always yields a descriptor, because declare
    // substitutes a placeholder.
    return ( ImageDescriptor )imageDescriptors.get( prmKey );
  }

  /**
   * Instantiate the registries to hold all images.
   * 
   * @return the initialised registry.
   */
  public static ImageRegistry initializeImageRegistry() {
    // Create a image registry with the correct org.eclipse.swt.widgets.Display.
    imageRegistry = new ImageRegistry( getStandardDisplay() );
    // The imageDescriptors map is used as well because the image registry does
    // not return the image descriptor.
    imageDescriptors = new HashMap( 30 );
    // Must run after both containers are created, because declare writes into each of them.
    declareImages();
    return imageRegistry;
  }

  /**
   * Register all images in the image registry and the image descriptors map.
   */
  private static void declareImages() {
    declare( WIZ_UPDATE, WIZBAN + "install.png" ); //$NON-NLS-1$
  }

  /**
   * Register an image in both the image registry and the image descriptors map.
   * 
   * @param prmKey
   *            the key an image is registered under.
   * @param prmFilePath
   *            the relative path to the image.
   */
  private static void declare( String prmKey, String prmFilePath ) {
    String lPluginID = YIMUI.getPluginId();
    ImageDescriptor lDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
        lPluginID, prmFilePath );
    // If the image is missing, register a default image.
    if ( lDescriptor == null ) {
      // A missing icon file becomes the placeholder image, so a declared key never maps to null.
      lDescriptor = ImageDescriptor.getMissingImageDescriptor();
    }

    // The same descriptor goes into both containers so that getImage and getImageDescriptor agree
    // for every key.
    imageRegistry.put( prmKey, lDescriptor );
    imageDescriptors.put( prmKey, lDescriptor );
  }

  /**
   * @return the image registry.
   */
  private static ImageRegistry getImageRegistry() {
    if ( imageRegistry == null ) {
      initializeImageRegistry();
    }
    return imageRegistry;
  }

  /**
   * Returns the display of the current thread, or the default display if the
   * current thread has none.
   * 
   * @return the "Display" context.
   */
  private static Display getStandardDisplay() {
    Display standardDisplay;

    // Prefers the display of the calling thread, so the registry is tied to the UI thread when it
    // is called from there.
    if ( ( standardDisplay = Display.getCurrent() ) == null ) {
      standardDisplay = Display.getDefault();
    }
    return standardDisplay;
  }
}
