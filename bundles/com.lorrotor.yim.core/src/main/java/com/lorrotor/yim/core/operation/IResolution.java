package com.lorrotor.yim.core.operation;

import java.util.Collection;

import com.lorrotor.model.IMonsoonComponent;

/**
 * The outcome of resolving a plan's dependencies.
 */
public interface IResolution {

	Collection<IMonsoonComponent> getInPlan();

	Collection<IMonsoonComponent> getInvalid();

	/**
	 * @return the dependencies that are not selected themselves
	 */
	Collection<IMonsoonComponent> getExtraDependencies();
}
