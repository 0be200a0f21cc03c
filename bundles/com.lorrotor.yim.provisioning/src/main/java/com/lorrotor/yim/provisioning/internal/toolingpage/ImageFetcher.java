/*
 * Creates SWT images for extensions and additions from an icon path inside the bundle with the
 * given plugin id. Both fetchIcon overloads reduce to getIImage. getIImage returns null when no
 * path is set; otherwise it locates the path in the bundle and creates a new Image from that URL,
 * so every call yields a separate Image.
 */
package com.lorrotor.yim.provisioning.internal.toolingpage;

import com.lorrotor.yim.provisioning.internal.CustomizeInfoExtensions;
import com.lorrotor.yim.provisioning.internal.Extension;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

class ImageFetcher {
  static Image fetchIcon(CustomizeInfoExtensions each) {
    return getIImage(each.getPluginId(), each.getIconPath());
  }

  static Image fetchIcon(Extension each) {
    return getIImage(each.getPluginId(), each.getIcon());
  }

  private static Image getIImage(String pluginId, String path) {
    // A null icon path means the item simply has no image; setImage then receives null.
    if (path == null) {
      return null;
    }
    Bundle bundle = Platform.getBundle(pluginId);
    // bundle must be != null, otherwise plugin was not found in the operating environment
    // (might be broken)
    URL url = FileLocator.find(bundle, new Path(path), null);
    return ImageDescriptor.createFromURL(url).createImage();
  }
}
