/*
 * Callbacks that InstallState runs on the display thread when the install state becomes dirty or
 * saved.
 */
package com.lorrotor.yim.ui.base.templates;

public interface IDirtyStateListener {

    /**
     * InstallState logs any exception thrown here instead of passing it on.
     */
    void notifyDirty();

    void notifySaved();
}
