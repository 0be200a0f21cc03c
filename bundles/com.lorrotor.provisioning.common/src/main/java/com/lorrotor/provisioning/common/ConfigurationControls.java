/*
 * Abstract base for configuration controls: it keeps an assigned id and pairs it with the
 * subclass's config string.
 */
package com.lorrotor.provisioning.common;

import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LorrotorProfileConfiguration;

public abstract class ConfigurationControls implements IConfigurationControls {

    private String id;

    public void setId(String id) {
        this.id = id;

    }

    /**
     * Builds a new object on each call, so a null id is passed if setId was never called.
     */
    public ILorrotorProfileConfiguration getConfiguration() {
        return new LorrotorProfileConfiguration(id, getConfigString());
    }

    protected abstract String getConfigString();
}
