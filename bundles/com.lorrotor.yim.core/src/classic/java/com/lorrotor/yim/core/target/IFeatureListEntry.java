package com.lorrotor.yim.core.target;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Access feature with version and enabled status.
 */
public interface IFeatureListEntry extends IAdaptable {

	/**
	 * @return enabled flag
	 */
	boolean isEnabled();

	/**
	 * @return feature id
	 */
	String getId();

	/**
	 * @return version as string
	 */
	String getVersion();
}
