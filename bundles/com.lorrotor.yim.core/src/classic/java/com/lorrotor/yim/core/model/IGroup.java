package com.lorrotor.yim.core.model;

/**
 * An IGroup contains information how features of a LORROTOR distribution can be grouped. 
 */
public interface IGroup {
    
    /**
     * Reserved group id. Compare it with getId() using equals(), since the id returned need not be
     * this same String instance.
     */
    public static final String UNMANAGED_GROUP_ID = "com.lorrotor.yim.groups.unmanaged";
    
    /**
     * The human readable name of the group.
     * @return The group name or an empty String.
     */
    public String getName();
    
    /**
     * The group id.
     * @return The group id or an empty String.
     */
    public String getId();
    
    /**
     * Returns the description of the group or an empty String. 
     * @return The group description or an empty String.
     */
    public String getDescription(); 
    
    /**
     * Get the feature ids of the features directly contained in the group.
     * @return A String array, which can be empty, but not null.
     */
    public String[] getFeatureIds();
    
    /**
     * Every group may have special aspects of its own feature ids. These are
     * represented by the grouped features of the group.
     * @return An array of GroupedFeature instances or an empty array.
     */
    public IGroupedFeature[] getGroupedFeatures();
    
    /**
     * Get the sub groups of this group.
     * @return An array of sub groups, or an empty array (never null).
     */
    public IGroup[] getGroups();
}
