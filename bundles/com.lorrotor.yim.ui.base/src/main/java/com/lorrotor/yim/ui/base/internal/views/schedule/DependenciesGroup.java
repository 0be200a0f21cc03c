/*
 * Wraps a collection of components as one adaptable tree node with a fixed display name, and hands
 * the components out as an array.
 */
package com.lorrotor.yim.ui.base.internal.views.schedule;

import com.lorrotor.model.IMonsoonComponent;

import java.util.Collection;

import org.eclipse.core.runtime.PlatformObject;

public class DependenciesGroup extends PlatformObject {
    private final Collection<IMonsoonComponent> components;

    public DependenciesGroup(final Collection<IMonsoonComponent> components) {
        this.components = components;
    }

    public IMonsoonComponent[] getComponents() {
        // Builds a new array on each call, so changing it leaves the collection unchanged.
        return components.toArray(new IMonsoonComponent[components.size()]);
    }

    public String getName() {
        return "Automatically managed dependencies";
    }
}
