/*
 * Bridges OSGi events and the plug-in's notification popups, and gives the rest of the plug-in a
 * static shared instance and an error log. On start it registers an EventHandler for the
 * "notify/message" topic. That handler adds or removes ServiceNotification objects in
 * NotifyService and tracks them by ID in a synchronized map. Outgoing events, such as the execute
 * request built by executeNotification, go through an EventAdminAccess created in start. The
 * static log methods write to the plug-in log while the instance exists and to System.err
 * otherwise.
 */
package com.lorrotor.yim.ui.rcp;

import com.lorrotor.client.common.EventAdminAccess;
import com.lorrotor.yim.ui.rcp.internal.notify.NotifyService;
import com.lorrotor.yim.ui.rcp.internal.notify.ServiceNotification;

import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * The activator class controls the plug-in life cycle.
 */
public class UIRcpPlugin extends AbstractUIPlugin {

  /**  The plug-in ID. */
  public static final String PLUGIN_ID = "com.lorrotor.yim.ui.rcp";

  /** Cheat sheet ID to reference our help content in cheat sheet markup. */
  public static final String CHEATSHEET_ID = "com.lorrotor.yim.ui.rcp.cheatsheets.dontpanic";

  // The shared instance
  private static UIRcpPlugin plugin;

  /**
   * Keyed by notification ID, so a later REMOVE event can hand NotifyService the same object that
   * ADD passed in; the synchronized wrapper makes each single put, get or remove atomic.
   */
  private final Map<String, ServiceNotification> notifications = Collections
      .synchronizedMap(new HashMap<String, ServiceNotification>());

  /**
   * Null until start runs, so sendEvent and executeNotification need a started bundle.
   */
  private EventAdminAccess eventAdminAccess;

  @Override
  public void start(final BundleContext context) throws Exception {
    // Set before the rest of startup so getDefault, and with it log, already works while the
    // handler and event access are set up.
    plugin = this;
    super.start(context);
    registerEventHandler(context);

    // Added as a service listener on the context and taken off again in stop.
    eventAdminAccess = new EventAdminAccess(context);
    context.addServiceListener(eventAdminAccess);
  }

  @Override
  public void stop(final BundleContext context) throws Exception {
    // Clearing the instance first makes log fall back to System.err for the rest of shutdown.
    plugin = null;
    context.removeServiceListener(eventAdminAccess);
    super.stop(context);
  }

  /**
   * Returns the shared instance
   * 
   * @return the shared instance
   */
  public static UIRcpPlugin getDefault() {
    return plugin;
  }

  /**
   * Always logs at ERROR severity; a null msg becomes "[No details]" in the plug-in log but is
   * printed as-is on the stderr path.
   */
  public static void log(final String msg, final Throwable thr) {
    if (getDefault() != null) {
      final String pluginId = UIRcpPlugin.PLUGIN_ID;
      final String message = msg == null ? "[No details]" : msg;
      final IStatus status = new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, thr);
      getDefault().getLog().log(status);
    }
    else {
      System.err.println(msg);
      if (thr != null) {
        thr.printStackTrace(System.err);
      }
    }
  }

  public static void log(final String msg) {
    log(msg, null);
  }

  public void sendEvent(final Event event) {
    eventAdminAccess.sendEvent(event);
  }

  /**
   * The event carries one property, "ID", which is set to the given notificationId.
   */
  public void executeNotification(final String notificationId) {
    final Dictionary<String, String> props = new Hashtable<String, String>();
    props.put("ID", notificationId);
    sendEvent(new Event("com/lorrotor/yim/ui/notify/execute", props));
  }

  /**
   * Register local EventHandler Service
   */
  private void registerEventHandler(final BundleContext context) {
    final String name = EventHandler.class.getName();

    final EventHandler service = new EventHandler() {
      @Override
      public void handleEvent(final Event event) {
        final Object id = event.getProperty("ID");

        // ADD needs a String ID and a String MESSAGE; events that fail these checks are ignored. A
        // missing or non-String TOOLTIP becomes "".
        if ("ADD".equals(event.getProperty("ACTION")) && id instanceof String
            && event.getProperty("MESSAGE") instanceof String)
        {
          final String msg = (String) event.getProperty("MESSAGE");
          Object tooltipValue = event.getProperty("TOOLTIP");
          String tooltip = "";
          if (tooltipValue instanceof String) {
            tooltip = (String) tooltipValue;
          }
          final ServiceNotification toAdd = new ServiceNotification((String) id, msg, tooltip);

          // A second ADD with the same ID replaces the map entry, so a later REMOVE passes only
          // the newest object to NotifyService.
          notifications.put((String) id, toAdd);
          NotifyService.getInstance().addNotification(toAdd);
        }
        else if ("REMOVE".equals(event.getProperty("ACTION")) && id instanceof String) {
          // A REMOVE for an unknown ID does nothing; the map entry is dropped only after
          // NotifyService has removed the notification.
          final ServiceNotification toRemove = notifications.get(id);
          if (toRemove != null) {
            NotifyService.getInstance().removeNotification(toRemove);
            notifications.remove(id);
          }
        }
      }
    };

    final Dictionary<String, String[]> props = new Hashtable<String, String[]>();
    // Limits delivery to the message topic, e.g. ACTION "ADD", ID "n1", MESSAGE "Sync done" on
    // that topic shows a notification.
    props.put("event.topics", new String[] { "com/lorrotor/yim/ui/notify/message" });
    context.registerService(name, service, props);
  }
}
