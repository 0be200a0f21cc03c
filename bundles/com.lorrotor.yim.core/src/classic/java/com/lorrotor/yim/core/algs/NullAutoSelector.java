package com.lorrotor.yim.core.algs;

/**
 * Null implementation in accordance with the null object pattern.
 */
public class NullAutoSelector extends AutoSelector {

    /**
     * Matches no element.
     */
    public boolean isMatch(String id) {
        return false;
    }

    public String[] autoSelectFor(String featureId, IDistributionLiaison liaison) {
        return EMPTY;
    }

    /**
     * One shared zero-length array, returned on every call.
     */
    private static final String[] EMPTY = new String[0];
}
