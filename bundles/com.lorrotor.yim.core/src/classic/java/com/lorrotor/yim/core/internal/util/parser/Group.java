package com.lorrotor.yim.core.internal.util.parser;

import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.model.IGroupedFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a Group
 *
 */
class Group implements IGroup {

    private String name;
    private String id;
    private String description;
    
    /**
     * List containing elements of type {@link IGroupedFeature}.
     */
    private List groupedFeatures;
    /**
     * List containing elements of type {@link IGroup}.
     */
    private List groups;
    
    
    /**
     * Constructor.
     * @param name
     * @param id
     */
    Group(String name, String id) {
        super();
        this.name= name;
        this.id= id;
        this.description= "";
        this.groups= new ArrayList();
        this.groupedFeatures= new ArrayList();    
    }
    
    /**
     * Sets the description
     * @param description
     */
    void setDescription(String description) {
        this.description= description;
    }
    
    /**
     * Add the given Group to the subgroups of this Group.
     * @param group the group to add
     */
    void addGroup(IGroup group) {
        this.groups.add(group);
    }
    
    /**
     * Add the given GroupedFeature to this Group.
     * 
     * @param groupedFeature the grouped feature to add
     */
    void addGroupedFeature(IGroupedFeature groupedFeature) {
        this.groupedFeatures.add(groupedFeature);
    }       

    /*
     ******************************************************************
     * IGroup implementation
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
    public String getName() {
        return this.name;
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
    public String getDescription() {
        return this.description;
    }
    
    /**
     * {@inheritDoc}
     */
    public String[] getFeatureIds() {
        IGroupedFeature[] gfs = getGroupedFeatures();
        String[] result= new String[gfs.length];
        for (int i= 0; i < result.length; i++) {
        	result[i]= gfs[i].getId();
        }
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    public IGroup[] getGroups() {
        IGroup[] groups= new IGroup[this.groups.size()];
        this.groups.toArray(groups);
        return groups;
    }

    /**
     * {@inheritDoc}
     */
    public IGroupedFeature[] getGroupedFeatures() {
        IGroupedFeature[] gfs= new IGroupedFeature[this.groupedFeatures.size()];
        this.groupedFeatures.toArray(gfs);
        return gfs;
    }
    
}
