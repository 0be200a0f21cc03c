/*
 * Contract for controls that take an id, draw into an SWT Composite and return a profile
 * configuration.
 */
package com.lorrotor.provisioning.common;

import com.lorrotor.model.ILorrotorProfileConfiguration;

import org.eclipse.swt.widgets.Composite;

public interface IConfigurationControls {
    
    void setId(String id);

    void createControls(Composite parent);

    ILorrotorProfileConfiguration getConfiguration();

}
