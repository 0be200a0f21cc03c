package com.lorrotor.yim.core.operation;

/**
 * A listener interface to be notified when the target (the site to add content to)
 * changes.
 *
 */
public interface ITargetListener {
    /**
     * Notifies the listener, that the target has changed.
     */
    public void targetChanged();
}
