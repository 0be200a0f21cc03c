package com.lorrotor.yim.core.algs;

/**
 * Listener to change events of <tt>AutoSelector</tt>s.
 */
public interface IAutoSelectorListener {

    /**
     * The listener shall react to a change in the setting of state of the
     * <tt>AutoSelector</tt> which the listener has registered with.
     * 
     * @param enabled   iff <code>true</code> the state has been changed to
     *                  being enabled; if <code>false</code> the state has been
     *                  changed to being disabled. 
     */
    void autoSelectorChanged(boolean enabled);
}
