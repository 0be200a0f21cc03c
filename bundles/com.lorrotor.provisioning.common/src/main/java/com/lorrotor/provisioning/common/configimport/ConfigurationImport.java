/*
 * Immutable holder for one import extension's title, short description, optional icon and the
 * controls instance that builds its UI.
 */
package com.lorrotor.provisioning.common.configimport;

import com.lorrotor.provisioning.common.IConfigurationControls;

import org.eclipse.jface.resource.ImageDescriptor;

public class ConfigurationImport {

    private final String title;
    private final String shortDesc;
    /**
     * CommonProvisioning passes null here when the extension declares no icon.
     */
    private final ImageDescriptor imageDescriptor;
    private final IConfigurationControls cc;

    public ConfigurationImport(String title, String shortDesc, ImageDescriptor imageDescriptor, IConfigurationControls cc) {
        this.title = title;
        this.shortDesc = shortDesc;
        this.imageDescriptor = imageDescriptor;
        this.cc = cc;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDesc;
    }

    /**
     * Returns the same instance on every call, so its id and widget state are shared by all
     * callers.
     */
    public IConfigurationControls getControlsCreator() {
        return cc;
    }

    public ImageDescriptor getImageDescriptor() {

        return imageDescriptor;
    }

}
