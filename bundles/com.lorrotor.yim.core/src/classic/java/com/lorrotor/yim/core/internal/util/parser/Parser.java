/*
 * Turns the DOM root element of a distribution descriptor into a Distribution. It reads the root
 * attributes, then recursively builds groups with their subgroups and grouped features, then
 * scenarios. Names and descriptions that start with "%" are looked up in the resource bundle
 * without the "%". A missing key or a null bundle leaves the text unchanged. A null root, or a
 * root with the wrong name, yields an empty Distribution.
 */
package com.lorrotor.yim.core.internal.util.parser;

import com.lorrotor.yim.core.model.IDistribution;
import com.lorrotor.yim.core.model.IGroup;
import com.lorrotor.yim.core.model.IScenario;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser for distribution descriptors (XML).
 * <p>
 * Supports getting a distribution model from 
 * the dist.xml
 */
public class Parser {
	
	/**
	 * I18N resource bundle.
	 */
	private final ResourceBundle bundle;

	/**
	 * Constructor.
	 * @param bundle If <code>null</code> no string resolution is done.
	 */
	public Parser(ResourceBundle bundle) {
		super();
		this.bundle= bundle;
	}
	
    /**
     * Get the distribution descriptor from the specified
     * root element.
     * 
     * @param rootElement the root element
     * @return The distribution in the specified document or an empty
     * distribution if the specified rootElement has the wrong type.
     */
    public final IDistribution parseDistribution(Element rootElement) {
    	Distribution result= new Distribution();
        String docElem= "distribution";
        // The root name is compared ignoring case, while child element names are matched exactly.
        if (rootElement != null && rootElement.getNodeName().equalsIgnoreCase(docElem)) {
            // Element.getAttribute returns "" for an absent attribute, so version and platform
            // become "" rather than null.
            String version= rootElement.getAttribute("version");
            result.setVersion(version);
            String name= rootElement.getAttribute("name");            
            result.setName(name);
            String platform= rootElement.getAttribute("platform");            
            result.setPlatform(platform);
            // Groups are added before scenarios, each in document order.
            parseGroups(rootElement, result);
            parseScenarios(rootElement, result);
        } 
        return result;    
    }
    
	private void parseScenarios(Element rootElement, Distribution dist) {
	    Node[] scenarioNodes= getChildElements(rootElement, "scenario");
	    for (int i= 0; i < scenarioNodes.length; i++) {
	        Node node= scenarioNodes[i];
	        IScenario scenario = parseScenario(node);
	        // Scenarios with no feature children are dropped from the distribution.
	        if (scenario.getFeatures().length > 0) {
	            // Only add scenarios that have features
	            dist.addScenario(scenario);
	        }
	    }
	}
	
	private void parseGroups(Element rootElement, Distribution dist) {
	    Node[] nodes= getChildElements(rootElement, "group");
	    for (int i= 0; i < nodes.length; i++) {
	        Node node= nodes[i];
	        IGroup group= parseGroup(node);
	        dist.addGroup(group);
	    }
	}
	
	private IGroup parseGroup(Node node) {
	    // Only names and descriptions are resolved through the bundle; ids stay raw and are null
	    // when the attribute is absent.
	    String name = resolve(getAttribute(node, "name"));
	    String id = getAttribute(node, "id");
	    Group result= new Group(name, id);
	    
	    // Descritpion
	    Node[] descriptionElements= getChildElements(node, "description");
	    if (descriptionElements.length > 0) {
		    // Only the first description element and its first child node are read, so text split
		    // across several nodes is cut off.
		    Node descText= descriptionElements[0].getFirstChild();
		    if (descText != null) {
		        String value= descText.getNodeValue();
			    result.setDescription(resolve(value));
		    }
	    }

	    // Groups
	    Node[] groupElements= getChildElements(node, "group");
	    for (int i= 0; i < groupElements.length; i++) {
	        Node child= groupElements[i];
	        // Recurses for each nested group, so the depth of the model follows the nesting in the
	        // XML.
	        IGroup childGroup= parseGroup(child);
	        result.addGroup(childGroup);
	    }
	    
	    // Grouped features
	    Node[] featureElements= getChildElements(node, "feature");
	    for (int i= 0; i < featureElements.length; i++) {
	        Node feature= featureElements[i];
	        String featureId= getAttribute(feature, "id");
	        String sContained = getAttribute(feature, "contained");
	        boolean contained = true;
	        // An attribute value of " false " gives false; "FALSE" gives true, because the
	        // comparison is case-sensitive.
	        if (sContained != null && sContained.trim().equals("false")) {
	            contained = false;
	        }
	        result.addGroupedFeature(new GroupedFeature(featureId, contained));
	    }
	    return result;
	}
	
	private IScenario parseScenario(Node node) {
	    String name = resolve(getAttribute(node, "name"));
	    String id = getAttribute(node, "id");
	    
	    // Descritpion
	    String description = "";
	    Node[] descriptionElements= getChildElements(node, "description");
	    if (descriptionElements.length > 0) {
		    Node descText= descriptionElements[0].getFirstChild();
		    if (descText != null) {
		        String value= descText.getNodeValue();
			    description = resolve(value);
		    }
	    }

	    BuiltInScenario result= new BuiltInScenario(name, id, description);
	    
	    // Features
	    Node[] featureElements= getChildElements(node, "feature");
	    for (int i= 0; i < featureElements.length; i++) {
	        Node feature= featureElements[i];
	        String featureId= getAttribute(feature, "id");
	        result.addFeatureId(featureId);
	    }
	    return result;
	}
		
	private String getAttribute(Node node, String name) {
		NamedNodeMap attributes= node.getAttributes();
		Node pathNode= attributes.getNamedItem(name);
		// Returns null for an absent attribute, unlike Element.getAttribute, which returns "".
		return pathNode == null ? null : pathNode.getNodeValue();
	}

	/**
	 * Collects only direct child elements with exactly this name, in document order; deeper
	 * descendants are ignored.
	 */
	private Node[] getChildElements(Node node, String elementName) {
	    List list= new ArrayList();
	    NodeList children= node.getChildNodes();
	    for (int i= 0; i < children.getLength(); i++) {
	        Node child= children.item(i);
	        if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(elementName)) {
	            list.add(child);
	        }
	    }
	    Node[] result= new Node[list.size()];
	    list.toArray(result);
	    return result;
	}

	
	private String resolve(String key) {
	    String result= key;
	    // For example, "%groupName" becomes bundle.getString("groupName"). If that key is missing,
	    // the exception is swallowed and "%groupName" is returned unchanged.
	    if (key != null && key.startsWith("%") && bundle != null) {
	        try {
	            result= bundle.getString(key.substring(1));
	        } catch (MissingResourceException e) {
	        }
	    }
	    return result;
	}
	
}
