package com.lorrotor.yim.provisioning.mylynbuilds.internal.extensioninfo;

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
 * Label provider to give this customization wizard the right icons and labels.
 * 
 */
public class MylynExtensionLabelProvider extends LabelProvider {
	private final Map<String, Image> images = new HashMap<String, Image>();

	public void dispose() {
		for (Image cached : images.values()) {
			cached.dispose();
		}
		images.clear();
		super.dispose();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object obj) {
		// Objects other than Extension get no image.
		Image image = null;
		
		if (obj instanceof Extension) {
			Extension extension = (Extension) obj;
			String icon = extension.getIcon();
			String pluginId = extension.getPluginId();

			/*
			 * Compose the URL from a relatively pathed icon, so we have to use
			 * the plugin ID
			 */
			Bundle bundle = Platform.getBundle(pluginId);
			// The icon path is relative to the bundle that declared the extension, so it is
			// resolved against that plug-in's bundle.
			URL url = FileLocator.find(bundle, new Path(icon), null);
			// Each SWT Image holds an operating system resource until it is disposed, so images
			// are cached per icon and disposed with this provider.
			String key = pluginId + "/" + icon;
			image = images.get(key);
			if (image == null) {
				image = ImageDescriptor.createFromURL(url).createImage();
				images.put(key, image);
			}
		}

		return image;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object obj) {
		// Objects other than Extension get an empty label. An Extension without a name yields
		// null.
		String text = "";

		if (obj instanceof Extension) {
			text = ((Extension) obj).getName();
		}

		return text;
	}
}
