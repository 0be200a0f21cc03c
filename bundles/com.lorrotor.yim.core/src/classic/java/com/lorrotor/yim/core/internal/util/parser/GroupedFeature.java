/*
 * Immutable entry for one feature of a group: an id and a contained flag, both set through the
 * package-private constructor that Parser calls; toString returns the id.
 */
package com.lorrotor.yim.core.internal.util.parser;

import com.lorrotor.yim.core.model.IGroupedFeature;

/**
 * A grouped feature exists in a Group.
 *
 */
public class GroupedFeature implements IGroupedFeature{

    private final String id;
    /**
     * Parser sets this to false only when the contained attribute trims to exactly "false"; an
     * absent attribute or any other value gives true.
     */
    private final boolean contained;
    
    /**
     * Constructor.
     */
    GroupedFeature(String id, boolean contained) {
        super();
        this.id= id;
        this.contained= contained;
    }

    /*
     ******************************************************************
     * IGroupedFeature implementation
     ******************************************************************
     */
    /**
     * {@inheritDoc}
     */
    public String toString() {
    	return getId();
    }
    
    /**
     * {@inheritDoc}
     */
    public String getId() {
        return this.id;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isContained() {
        return this.contained;
    }

}
