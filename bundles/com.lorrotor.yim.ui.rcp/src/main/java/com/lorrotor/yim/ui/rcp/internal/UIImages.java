/*
 * Holds this plug-in's images in static state that is built lazily. The first getImage or
 * getImageDescriptor call creates an ImageRegistry on a display and declares five keyed icons.
 * Their descriptors are also kept in a parallel map. An icon that cannot be found is logged and
 * replaced with the missing-image descriptor, so lookups for declared keys still return something.
 */
package com.lorrotor.yim.ui.rcp.internal;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.rcp.internal.notify.IImageNames;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class UIImages implements IImageNames {

  private static Map imageDescriptors;

  private static ImageRegistry imageRegistry;

  /**
   * "$nl$" lets Eclipse pick a locale-specific variant of the icon path.
   */
  private static final String ICONS = "$nl$/icons/";

  public static Image getImage(String key) {
    // The registry creates and caches the Image on first request; an undeclared key gives null.
    return getImageRegistry().get(key);
  }

  public static Image getPlatformImage(String key) {
    // Needs a running workbench.
    ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
    return sharedImages.getImage(key);
  }

  public static ImageDescriptor getImageDescriptor(String key) {
    if (imageDescriptors == null)
      initializeImageRegistry();

    return (ImageDescriptor) imageDescriptors.get(key);
  }

  public static ImageRegistry initializeImageRegistry() {

    // Each call builds a new registry and descriptor map, replacing the previous ones.
    imageRegistry = new ImageRegistry(getStandardDisplay());
    imageDescriptors = new HashMap(30);
    declareImages();

    return imageRegistry;
  }

  private static void declareImages() {
    declare("FEEDBACK", "$nl$/icons/feedback.png");
    declare("LORROTOR", ICONS + "obj_lorrotor.gif");
    declare("LORROTOR_D", ICONS + "obj_lorrotor_disabled.png");
    declare("NOTIFICATION_CLOSE", ICONS + "notification-close.gif");
    declare("NOTIFICATION_CLOSE_HOVER", ICONS + "notification-close-active.gif");
  }

  private static void declare(String key, String path) {
    String pluginId = "com.lorrotor.yim.ui.rcp";
    ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, path);
    // imageDescriptorFromPlugin returns null when the bundle or file cannot be found.
    if (desc == null) {
      String msg = "Missing Image " + key + ": " + path;
      YimPlugin.log(msg, null);
      desc = ImageDescriptor.getMissingImageDescriptor();
    }
    imageRegistry.put(key, desc);
    imageDescriptors.put(key, desc);
  }

  private static ImageRegistry getImageRegistry() {
    if (imageRegistry == null)
      initializeImageRegistry();

    return imageRegistry;
  }

  private static Display getStandardDisplay() {
    Display display;
    // Uses the calling thread's display if it is a UI thread, otherwise the default display.
    display = Display.getCurrent();
    if (display == null)
      display = Display.getDefault();
    return display;
  }
}
