/*
 * String keys handed to UIImages.getImage by NotifyButton and NotifyTrim; the constant's value,
 * not its name, is the lookup key.
 */
package com.lorrotor.yim.ui.rcp.internal.notify;

/**
*  Defines all image names that are used to access images by calling the
*  UIImages facade.
*/
public interface IImageNames {
    public static final String FEEDBACK = "FEEDBACK";
    /**
     * NotifyButton draws the BUTTON_D* images while pressed and the BUTTON_E* images at rest, with
     * L, M and R going to its left label, middle background and right label.
     */
    public static final String BUTTON_DL = "BUTTON_DL";
    public static final String BUTTON_DM = "BUTTON_DM";
    public static final String BUTTON_DR = "BUTTON_DR";
    public static final String BUTTON_EL = "BUTTON_EL";
    public static final String BUTTON_EM = "BUTTON_EM";
    public static final String BUTTON_ER = "BUTTON_ER";
    public static final String CHECK_OFF = "CHECK_OFF";
    public static final String CHECK_ON = "CHECK_ON";
    public static final String CLOSE = "CLOSE";
    public static final String DIALOG_LO = "DIALOG_LO";
    public static final String DIALOG_MO = "DIALOG_MO";
    /**
     * The value is DIALOG_MOD, which differs from the constant's name, so lookups must go through
     * this constant.
     */
    public static final String DIALOG_MO_DEACTIVATED = "DIALOG_MOD";
    public static final String DIALOG_RO = "DIALOG_RO";
    public static final String LORROTOR = "LORROTOR";
    public static final String LORROTOR_D = "LORROTOR_D";
    public static final String NOTIFICATION_CLOSE = "NOTIFICATION_CLOSE";
    public static final String NOTIFICATION_CLOSE_HOVER = "NOTIFICATION_CLOSE_HOVER";
}
