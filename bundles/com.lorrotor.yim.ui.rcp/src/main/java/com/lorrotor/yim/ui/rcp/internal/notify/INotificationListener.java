/*
 * Receives a fresh snapshot of all notifications after every add or remove.
 */
package com.lorrotor.yim.ui.rcp.internal.notify;

public interface INotificationListener {

    public abstract void changed(INotification[] notifications);

}
