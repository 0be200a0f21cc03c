package com.lorrotor.yim.ui.internal.update;

/**
 * This class is a centralized collection of identifiers for images and image
 * descriptors. If a symbolic name has to be created, call it here.
 *
 */
public interface IUpdateUIImageNames {

  /**
   * The update wizard banner image.
   */
  public static final String WIZ_UPDATE = "WIZ_UPDATE"; //$NON-NLS-1$
}
