/*
 * Supplies names and icons for Extension objects in a JFace viewer. Each icon is loaded from the
 * bundle that contributed the extension and kept in a cache until dispose(), which releases every
 * image it created.
 */
package com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Label provider for mylyn repository types extension points.
 *
 */
public class MylynExtensionLabelProvider extends LabelProvider
{
  /**
   * Keyed by plugin id and icon path, so the same icon path in two bundles gets two separate
   * images.
   */
  private final Map<String, Image> images = new HashMap<String, Image>();

  @Override
  public Image getImage(Object obj)
  {
    Image image = null;
    if(obj instanceof Extension)
    {
      Extension extension = (Extension) obj;
      String icon = extension.getIcon();
      String pluginId = extension.getPluginId();
      Bundle bundle = Platform.getBundle(pluginId);

      String key = pluginId + ':' + icon;
      image = images.get(key);
      if(image == null)
      {
        URL url = FileLocator.find(bundle, new Path(icon), null);
        // Images are cached per icon and disposed when this label provider is disposed.
        image = ImageDescriptor.createFromURL(url).createImage();
        images.put(key, image);
      }
    }
    // Any object that is not an Extension gets null, meaning no image.
    return image;
  };

  @Override
  public void dispose()
  {
    for(Image cached : images.values())
    {
      cached.dispose();
    }
    // Clearing the map means a later getImage call creates a fresh image instead of returning a
    // disposed one.
    images.clear();
    super.dispose();
  }

  @Override
  public String getText(Object obj)
  {
   // Any object that is not an Extension is shown with an empty label.
   String text = ""; //$NON-NLS-1$
   if(obj instanceof Extension)
   {
     text = ((Extension) obj).getName();
   }
   return text;
 };
}
