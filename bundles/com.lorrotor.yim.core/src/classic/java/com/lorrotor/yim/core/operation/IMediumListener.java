package com.lorrotor.yim.core.operation;

import com.lorrotor.model.ISlice;

/**
 * A listener interface to be notified when the medium (single source of truth for installable content)
 * changes.
 *
 */
public interface IMediumListener {
    /**
     * Notifies the listener about a change to the medium 
     */
    public default void mediumChanged() {
    }

    /**
     * Notifies the listener that a change of the slice was asked for.
     */
    public default void mediumChangeRequested() {
    }

    /**
     * Notifies the listener that the slice is about to change.
     */
    public default void mediumChanging() {
    }

    /**
     * Notifies the listener about the slice that is now worked against.
     */
    public default void mediumChanged(ISlice newSlice) {
    }
}
