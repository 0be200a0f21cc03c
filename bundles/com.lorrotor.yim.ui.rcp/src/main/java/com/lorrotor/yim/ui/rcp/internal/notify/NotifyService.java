/*
 * Holds the application-wide list of notifications and tells registered listeners after each
 * change. Adds, removes and reads synchronize on the list, and readers get a copied array rather
 * than the live list. Each add or remove fires a change event outside the list lock, and every
 * listener receives a fresh snapshot inside a SafeRunner.
 */
package com.lorrotor.yim.ui.rcp.internal.notify;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

public class NotifyService {
    
    /**
     * Created lazily by getInstance and never replaced.
     */
    private static NotifyService _instance;

    private List<INotification> notifications;

    private List<INotificationListener> listeners;

    private NotifyService() {
        notifications = new ArrayList<INotification>();
        listeners = new ArrayList<INotificationListener>();
    }
    
    /**
     * False whenever PlatformUtil.isLorrotorLauncher() is true.
     */
    public static boolean isEnabled() {
        return !PlatformUtil.isLorrotorLauncher();
    }

    public static synchronized NotifyService getInstance() {
        if (_instance == null) {
            _instance = new NotifyService();
        }
        return _instance;
    }

    /**
     * An entry equal to the new one is removed first, and the loop stops at once so the iterator
     * is not advanced after the list has changed; the new notification is appended, so a replaced
     * entry moves to the end.
     */
    public void addNotification(INotification notification) {
        synchronized (notifications) {
            // an equal notification is replaced by the new one
            for (INotification each : notifications) {   
                if (each.equals(notification)) {
                    notifications.remove(each);
                    break;
                }
            }
            notifications.add(notification);
        }
        fireChangeEvent();
    }

    /**
     * Removal uses equals; listeners are told even when nothing matched.
     */
    public void removeNotification(INotification notification) {
        synchronized (notifications) {
            notifications.remove(notification);
        }
        fireChangeEvent();
    }

    /**
     * Returns a copy of the list taken under its lock; an empty list yields a zero-length array.
     */
    public INotification[] getNotifications() {
        INotification[] result = new INotification[0];
        synchronized (notifications) {
            INotification[] array = new INotification[notifications.size()];
            result = notifications.toArray(array);
        }
        return result;
    }

    public void addNotificationListener(INotificationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeNotificationListener(INotificationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Holds the listener lock while calling each listener. Each listener gets its own snapshot
     * from getNotifications, and an exception is logged so that the other listeners are still
     * called.
     */
    private void fireChangeEvent() {
        synchronized (listeners) {
            Iterator<INotificationListener> iter = listeners.iterator();
            while (iter.hasNext()) {
                final INotificationListener listener = iter.next();
                SafeRunner.run(new ISafeRunnable() {
                    public void run() throws Exception {
                        listener.changed(getNotifications());
                    }

                    public void handleException(Throwable thr) {
                        YimPlugin.log(thr.getMessage(), thr);
                    }
                });
            }
        }
    }
}
