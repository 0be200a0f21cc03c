/*
 * Holds one dependency resolution result: the components in the plan, those judged invalid, and
 * dependencies pulled in beyond the selection. The getters wrap the stored collections in
 * unmodifiable views, so callers cannot change them through these views. Changes to the underlying
 * collections still show through.
 */
package com.lorrotor.yim.core.internal.plan;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.yim.core.operation.IResolution;

import java.util.Collection;
import java.util.Collections;

class Resolution implements IResolution {

	private final Collection<IMonsoonComponent> components;
	private final Collection<IMonsoonComponent> invalid;
	private final Collection<IMonsoonComponent> extraDependencies;

	public Resolution(Collection<IMonsoonComponent> components,
			Collection<IMonsoonComponent> invalid,
			Collection<IMonsoonComponent> extraDependencies) {
		this.components = components;
		this.invalid = invalid;
		this.extraDependencies = extraDependencies;
	}

	public Collection<IMonsoonComponent> getInPlan() {
		return Collections.unmodifiableCollection(this.components);
	}

	public Collection<IMonsoonComponent> getInvalid() {
		return Collections.unmodifiableCollection(this.invalid);
	}

	public Collection<IMonsoonComponent> getExtraDependencies() {
		return Collections.unmodifiableCollection(this.extraDependencies);
	}

}
