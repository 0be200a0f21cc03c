/*
 * Turns a parsed DOM into scenarios. Every "scenario" element anywhere in the document is read,
 * because getElementsByTagName searches all descendants. Each one takes its id and name
 * attributes, the text of its first "description" child and the id attributes of its "feature"
 * children. Elements without a non-blank name and id, or without any feature, are dropped
 * silently.
 */
package com.lorrotor.yim.core.internal.scenario;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.Scenario;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the scenario XML format.
 */
class XMLReader {

  public static IScenario[] parseScenarios( final Document doc ) {
    List list = new ArrayList();
    final String tagName = "scenario";
    NodeList scenarioNodes = doc.getElementsByTagName( tagName );
    // Invalid elements are skipped, so the result can be shorter than the node list or empty.
    for( int i = 0; i < scenarioNodes.getLength(); i++ ) {
      Node node = scenarioNodes.item( i );
      IScenario scenario = readScenario( node );
      if( isValid( scenario ) ) {
        list.add( scenario );
      }
    }
    return ( IScenario[] )list.toArray( new IScenario[ list.size() ] );
  }
  
  /**
   * Does not validate. name is null when its attribute is absent; a missing id becomes "", as
   * Scenario takes no null id.
   */
  public static IScenario readScenario( final Node node ) {
    String name = getAttribute( node, "name" );
    String id = getAttribute( node, "id" );
    String description = readDescription( node );
    return new Scenario( name, id == null ? "" : id, description, readFeatureIds( node ) );    
  }

  /**
   * A feature element without an id attribute adds a null entry, which still counts toward the
   * feature total checked in isValid.
   */
  private static String[] readFeatureIds( final Node node ) {
    List featureIds = new ArrayList();
    final String elemName = "feature";
    Node[] featureElements = getChildElements( node, elemName );
    for( int i = 0; i < featureElements.length; i++ ) {
      final String attName = "id";
      String featureId = getAttribute( featureElements[ i ], attName );
      featureIds.add( featureId );
    }
    String[] aFeatureIds = new String[ featureIds.size() ];
    featureIds.toArray( aFeatureIds );
    return aFeatureIds;
  }

  /**
   * Only the first description element's first child is used. An empty element, or one whose first
   * child has no value, gives "".
   */
  private static String readDescription( final Node node ) {
    String result = "";
    final String elemName = "description";
    Node[] descriptionElements = getChildElements( node, elemName );
    if( descriptionElements.length > 0 ) {
      Node descText = descriptionElements[ 0 ].getFirstChild();
      if( descText != null && descText.getNodeValue() != null ) {
        result = descText.getNodeValue();
      }
    }
    return result;
  }

  /**
   * Returns null when the attribute is absent.
   */
  private static String getAttribute( final Node node, final String name ) {
    NamedNodeMap attributes = node.getAttributes();  
    Node pathNode = attributes.getNamedItem( name );
    return pathNode == null ? null : pathNode.getNodeValue();
  }

  /**
   * Looks only at direct children, not deeper descendants, and matches element names exactly.
   */
  private static Node[] getChildElements( final Node node, final String elementName ) {
    List list = new ArrayList();
    NodeList children = node.getChildNodes();
    for( int i = 0; i < children.getLength(); i++ ) {
      Node child = children.item( i );
      if( child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals( elementName ) ) {
        list.add( child );
      }
    }
    Node[] result = new Node[ list.size() ] ;
    list.toArray( result );
    return result;
  }
  
  /**
   * The XML format requires an id, unlike the properties check in ScenarioUtil, and it does not
   * require a description.
   */
  private static boolean isValid( final IScenario scenario ) {
    return    !isEmpty( scenario.getName() )
           && !isEmpty( scenario.getId() )
           && scenario.getFeatures() != null
           && scenario.getFeatures().length > 0;
  }
  
  private static boolean isEmpty( final String candidate ) {
    return candidate == null || candidate.trim().length() == 0;
  }
  
}
