package com.lorrotor.yim.core.install;

/**
 * An interface to an object that notified when an installation plan has ended.
 *
 */
public interface IPlannerListener {

    /**
     * Notified when an installation request has ended.
     * @param event
     */
    void plannerEnded(IPlannerEvent event);
}
