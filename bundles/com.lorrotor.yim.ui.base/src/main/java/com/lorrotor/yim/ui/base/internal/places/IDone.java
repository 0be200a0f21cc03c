package com.lorrotor.yim.ui.base.internal.places;

/**
 * Callback for when the user has finished with the places UI, for example after choosing a place.
 */
public interface IDone {
   /**
    * Call when the user has done
    *
    */
   public void done();
}
