package com.lorrotor.yim.ui.base;

import org.eclipse.swt.graphics.Image;

public interface IPoolItemInput {

    /**
     *
     * @return
     *         a string representing a HTML snippet
     */
    String getText();


    String getToolTip();

    Image getImage();

    /**
     * May return null; PoolItem then leaves the entry not clickable.
     */
    Runnable getRunnable();
}
