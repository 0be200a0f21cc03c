package com.lorrotor.yim.core.internal.util.parser;

import com.lorrotor.yim.core.model.IScenario;

import java.util.ArrayList;
import java.util.List;

/**
 * Scenario contained in distribution.
 *
 */
class BuiltInScenario implements IScenario{

    private final String name;
    private final String id;
    private final String description;
    private final List featureIds;
    
    /**
     * Constructor.
     * @param name
     * @param id
     * @param description
     */
    BuiltInScenario(String name, String id, String description) {
    	super();
    	this.name= name;
    	this.id= id;
    	this.description= description;
    	this.featureIds= new ArrayList();
    }
    
    void addFeatureId(String featureId) {
        this.featureIds.add(featureId);
    }
    
    /* (non-Javadoc)
     * @see com.lorrotor.yim.core.model.IScenario#getId()
     */
    public String getId() {
        return this.id;
    }
    
    /* (non-Javadoc)
     * @see com.lorrotor.yim.core.interfaces.INamedElement#getName()
     */
    public String getName() {
        return this.name;
    }
   
    /* (non-Javadoc)
     * @see com.lorrotor.yim.core.interfaces.INamedElement#getDescription()
     */
    public String getDescription() {
        return this.description;
    }

    /* (non-Javadoc)
     * @see com.lorrotor.yim.core.model.IScenario#isBuiltIn()
     */
    public boolean isBuiltIn() {
        // This scenario is built in by definition
        return true;
    }

    /* (non-Javadoc)
     * @see com.lorrotor.yim.core.model.IScenario#getFeatures()
     */
    public String[] getFeatures() {
        String[] result= new String[this.featureIds.size()];
        this.featureIds.toArray(result);
        return result;
    }
}
