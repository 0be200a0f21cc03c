/*
 * Read-only accessors for a scenario's id, name, description, built-in flag and feature strings.
 */
package com.lorrotor.yim.core.model;

public interface IScenario {
    public String getId();
    
    public String getName();
    
    public String getDescription();
    
    public boolean isBuiltIn();
    
    public String[] getFeatures();
}
