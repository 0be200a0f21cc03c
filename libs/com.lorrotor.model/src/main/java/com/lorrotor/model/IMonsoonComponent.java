package com.lorrotor.model;

import java.util.Collection;

/**
 * A component of a slice's catalogue: an installable with its name, popularity and the sites
 * (repositories) it is installed from.
 */
public interface IMonsoonComponent extends ILorrotorInstallable, IMonsoonItem {

	String getName();

	long getPopularity();

	Collection<ISite> getSites();

	ISlice getSlice();
}
