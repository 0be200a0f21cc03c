/*
 * Looks up an extension by id in the Eclipse extension registry and turns its first configuration
 * element into a ConfigurationImport. It instantiates the element's "class" attribute as the
 * controls, reads the title and short description, and resolves any icon relative to the
 * contributing bundle. A missing extension, or a CoreException while creating the class, is
 * reported as NoSuchConfigurationException.
 */
package com.lorrotor.provisioning.common.configimport;

import com.lorrotor.provisioning.common.IConfigurationControls;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CommonProvisioning {

    public static ConfigurationImport getImportConfiguration(String extensionId) throws NoSuchConfigurationException {
        IExtension extension = Platform.getExtensionRegistry().getExtension(extensionId);
        if (extension == null) {
            throw new NoSuchConfigurationException("Extension ID not available: " + extensionId);
        }
        IConfigurationElement[] configurationElements = extension.getConfigurationElements();
        try {
            // Only the first element is read, and an extension with no elements raises
            // ArrayIndexOutOfBoundsException, which is not caught here.
            IConfigurationElement element = configurationElements[0];
            IConfigurationControls cc = (IConfigurationControls) element.createExecutableExtension("class");
            String title = element.getAttribute("title");
            String shortDesc = element.getAttribute("shortDescription");
            String imageFilePath = element.getAttribute("icon");
            // The contributor's name is used as the bundle id for resolving the icon path.
            String bundleId = extension.getContributor().getName();
            // Without an icon attribute the descriptor is null rather than an error.
            ImageDescriptor imageDescriptor = imageFilePath == null ? null
                    : AbstractUIPlugin.imageDescriptorFromPlugin(bundleId, imageFilePath);
            return new ConfigurationImport(title, shortDesc, imageDescriptor, cc);
        } catch (CoreException e) {
            throw new NoSuchConfigurationException(e);
        }
    }

}
