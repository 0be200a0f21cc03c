/*
 * Lazily creates one TemplateConfigurationService, keeps it in a static field, and returns it from
 * every getImplementation call on any factory instance.
 */
package com.lorrotor.yim.provisioning.internal;

import com.lorrotor.yim.core.services.IServiceFactory;

public class TemplateConfigServiceFactory implements IServiceFactory {
    
    private static TemplateConfigurationService instance;
    
    @Override
    public Object getImplementation() {
        if(instance==null){
            instance = new TemplateConfigurationService();
        }
        return instance;
    }
}
