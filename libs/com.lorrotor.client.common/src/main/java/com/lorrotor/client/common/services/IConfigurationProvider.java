/*
 * Service that reads a profile's provisioning configurations and may fail with an I/O error.
 */
package com.lorrotor.client.common.services;

import java.io.IOException;
import java.util.List;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;

/**
 * Gives the provisioning configurations of profiles.
 */
public interface IConfigurationProvider {

	List<ILorrotorProfileConfiguration> getCustomization(ILorrotorProfile profile) throws IOException;
}
