/*
 * Listed by name and tooltip and run on click; NotifyService replaces an entry that this equals.
 */
package com.lorrotor.yim.ui.rcp.internal.notify;

import org.eclipse.core.runtime.IStatus;

public interface INotification {

    public abstract IStatus run();

    public abstract String getName();

    public abstract String getTooltip();

    public abstract boolean equals(Object string);

}
