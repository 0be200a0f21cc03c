/*
 * Two slash-separated topic names, one ending in message and one ending in execute, plus six
 * property keys whose values equal their names.
 */
package com.lorrotor.yim.ui.rcp.internal.notify;

public class NotifyConstants {

    public static final String MESSAGE_TOPIC = "com/lorrotor/yim/ui/notify/message";
    public static final String EXECUTE_TOPIC = "com/lorrotor/yim/ui/notify/execute";

    public static final String ACTION = "ACTION";
    public static final String ADD = "ADD";
    public static final String ID = "ID";
    public static final String MESSAGE = "MESSAGE";
    public static final String REMOVE = "REMOVE";
    public static final String TOOLTIP = "TOOLTIP";

}
