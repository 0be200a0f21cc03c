package com.lorrotor.yim.core.operation;

/**
 * A listener interface to be notified when the medium (single source of truth for installable content)
 * changes.
 *
 */
public interface IMediumListener {
    /**
     * Notifies the listener about a change to the medium 
     */
    public void mediumChanged();
}
