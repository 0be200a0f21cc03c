package com.lorrotor.yim.core.install;

/**
 * Implementers are notified when p2 operations have occurred.
 * 
 * 
 */
public interface IPlannerObservable {

    /**
     * Add the given listener if it is not the same object (<code>==</code>) as
     * one that is already registered.
     * 
     * @param listener implemenation of {@link IPlannerListener}
     */
    void addPlannerListener(IPlannerListener listener);

    /**
     * Removes the given listener if it is the same object (<code>==</code>) as
     * one that is already registered.
     * 
     * @param listener implemenation of {@link IPlannerListener}
     */
    void removePlannerListener(IPlannerListener listener);

}
