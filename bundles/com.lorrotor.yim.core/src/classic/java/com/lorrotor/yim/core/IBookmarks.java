package com.lorrotor.yim.core;

/**
 * Provides identifiers for content of html resources used in the system.
 */
public interface IBookmarks {
    /**
     * A complete address, not one of the anchor identifiers the interface description speaks of.
     */
    public static final String PURCHASE_URL = "http://vendor.example/product/purchase.html"; //$NON-NLS-1$
}
