/*
 * Called by NotifyButton when a press ends inside the button.
 */
package com.lorrotor.yim.ui.rcp.internal.notify;

public interface INotifyButtonListener {

    public abstract void clicked();

}
