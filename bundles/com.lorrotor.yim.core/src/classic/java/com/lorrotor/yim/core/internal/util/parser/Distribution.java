package com.lorrotor.yim.core.internal.util.parser;

import com.lorrotor.yim.core.model.IDistribution;
import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.model.IScenario;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a distribution.
 *
 */
public class Distribution implements IDistribution {

    /**
     * List of groups existing in this distribution.
     */
    private List groups;
    /**
     * List of built-in scenarios existing in this
     * distribution
     */
    private List scenarios;
    
    /**
     * Version of this distribution.
     */
    private String version;
    /**
     * Platform of this distribution.
     */
    private String platform;
    
    /**
     * Name of this distribution.
     */
    private String name = "";
    
    
    /*
     **********************************************************
     * Construction
     **********************************************************
     */
    /**
     * Constructor.
     */
    public Distribution() {
        super();
        this.groups= new ArrayList();
        this.scenarios = new ArrayList();   
    }
    
    /**
     * Add the specified group to this distribution.
     * 
     * @param group the group to add
     */
    void addGroup(IGroup group) {
        this.groups.add(group);
    }
    
    /**
     * Add the specified scenario to this distribution.
     * 
     * @param scenario the scenario to add
     */
    void addScenario(IScenario scenario) {
        this.scenarios.add(scenario);
    }    

    /**
     * Set the version of this distribution.
     * 
     * @param version the version to set
     */
    void setVersion(String version) {
        this.version = version;
    }
    
    /**
     * Set the platform of this distribution.
     * 
     * @param platform the platform to set
     */
    void setPlatform(String platform) {
        this.platform = platform;
    }
    
    /**
     * Set the name of this distribution.
     * @param name the name to set
     */
    void setName(String name) {
        this.name = name == null ? "" : name;
    }
    
    /*
     **********************************************************
     * IDistribution interface
     **********************************************************
     */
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
    public IScenario[] getScenarios() {
        IScenario[] builtInScenarios= new IScenario[this.scenarios.size()];
        this.scenarios.toArray(builtInScenarios);
        return builtInScenarios;
    }

    /**
     * {@inheritDoc}
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * Get the name of this distribution.
     * {@inheritDoc}
     * @see com.lorrotor.yim.core.interfaces.INamedElement#getName()
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * {@inheritDoc}
     */
    public String getPlatform() {
        return this.platform;
    }

}
