package com.lorrotor.yim.ui.internal.util;

/**
 * Class that contains ids for help contexts.
 * 
 */
public class YIMUIHelpContexts {

    /**
     * the prefix of all help context ids
     */
    public static final String PREFIX = "com.lorrotor.yim.ui."; //$NON-NLS-1$

    /**
     * context id for update selection dialog
     */
    public static final String UPDATE_SELECTION_DIALOG = PREFIX + "UPDATE_SELECTION_DIALOG"; //$NON-NLS-1$

    /**
     * context id for medium initializer dialog
     */
    public static final String MEDIUM_INITIALIZER_DIALOG = PREFIX + "MEDIUM_INITIALIZER_DIALOG"; //$NON-NLS-1$

    /**
     * context id for update reminder dialog
     */
    public static final String UPDATE_REMINDER_DIALOG = PREFIX + "UPDATE_REMINDER_DIALOG"; //$NON-NLS-1$
}
