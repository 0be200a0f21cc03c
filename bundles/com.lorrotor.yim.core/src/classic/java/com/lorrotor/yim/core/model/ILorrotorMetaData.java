package com.lorrotor.yim.core.model;

/**
 * A metadata instance represents the lorrotorMetaData element and its subtree.
 * It provides access to the XML structure of (and inside) the metadata.
 */
public interface ILorrotorMetaData {
    /**
     * Get the name of the metadata element.
     * @return A String name.
     */
    public String getName();
    
    /**
     * Get the sub nodes of the given node for the given name.
     * @param nodeName The name of the (sub) node(s) to get. 
     * @return An array of ILorrotorMetaData instances. 
     */
    public ILorrotorMetaData[] getNodes(String nodeName);
    
    /**
     * Get the attribute with the given name.
     * @param attributeName The attribute name to get the value for. 
     * @return The String value for the attribute with the given attributeName.
     */
    public String getAttribute(String attributeName);
}
