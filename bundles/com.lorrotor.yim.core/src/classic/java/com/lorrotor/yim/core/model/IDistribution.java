package com.lorrotor.yim.core.model;

/**
 * Represents a LORROTOR distribution.
 *
 */
public interface IDistribution {

    /**
     * Get the distribution's name.
     * @return A String name, or the empty String.
     */
    public String getName();
    
    /**
     * Get the distribution's version.
     * @return A String version.
     */
    public String getVersion();

    /**
     * Get the distribution's platform.
     * @return A String platform.
     */
    public String getPlatform();
    
    /**
     * Access scenarios encapsulated.
     * @return An array of IScenario instances.
     */
    public IScenario[] getScenarios();
    
    /**
     * Give access to all the groups in the distribution.
     * @return An array of IGroups.
     */
    public IGroup[] getGroups(); 
}
