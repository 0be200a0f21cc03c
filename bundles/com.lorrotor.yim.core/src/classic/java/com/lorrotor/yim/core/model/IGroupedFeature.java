package com.lorrotor.yim.core.model;

/**
 * Represents a feature element specifically compared to the context of 
 * its surrounding group. 
 */
public interface IGroupedFeature {

    /**
     * The feature id. 
     * @return A String id, never null.
     */
    public String getId();
    
    /**
     * One feature may be part of multiple groups and respective <feature> 
     * elements. This method makes information available, whether the feature 
     * in question is contained in the group context it is accessed from.
     * @return true, if the feature is contained in the group, otherwise false.
     */
    public boolean isContained();
}
