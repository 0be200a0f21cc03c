package com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo;

import java.net.URL;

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

      URL url = FileLocator.find(bundle, new Path(icon), null);
      // Each call creates a new SWT Image, and nothing here disposes it. Whoever shows the image
      // owns its disposal.
      image = ImageDescriptor.createFromURL(url).createImage();
    }
    return image;
  };

  @Override
  public String getText(Object obj)
  {
   // Objects that are not an Extension get an empty label, never null.
   String text = ""; //$NON-NLS-1$
   if(obj instanceof Extension)
   {
     text = ((Extension) obj).getName();
   }
   return text;
 };
}
