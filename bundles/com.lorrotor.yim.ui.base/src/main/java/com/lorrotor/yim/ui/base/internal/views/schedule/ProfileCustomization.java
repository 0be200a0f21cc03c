package com.lorrotor.yim.ui.base.internal.views.schedule;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;

import java.util.List;

/**
 * Eclipse customization to be used as a WorkspaceConfiguration.
 * 
 * Note, there is a special member 'parent' here. It distinguishes
 * between a customization originating from a Profile
 * (the parent member is set) or from the current workspace
 * (the parent member is null).
 */
public class ProfileCustomization {

    private static final String KEY = "Workspace Provisioning";

    private final List<ILorrotorProfileConfiguration> configurations;

    private final ILorrotorProfile parent;

    /**
     * Creates a new profile customization.
     */
    public ProfileCustomization(final List<ILorrotorProfileConfiguration> customization, final ILorrotorProfile parent) {
        // The list is kept by reference, and getConfiguration() hands back that same list, so
        // every caller shares it.
        this.configurations = customization;
        this.parent = parent;
    }

    @Override
    public String toString() {
        // Every instance shows the same fixed label, whatever profile or configurations it holds.
        return KEY;
    }

    /**
     * Gets the customization from this profile.
     */
    public List<ILorrotorProfileConfiguration> getConfiguration() {
        return this.configurations;
    }

    public ILorrotorProfile getProfile() {
        return this.parent;
    }
}
