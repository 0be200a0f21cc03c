/*
 * Builds the scenario XML format by appending strings. It writes a "scenarios" root with one
 * "scenario" element per scenario carrying id and name attributes, an optional "description"
 * element, and an empty "feature" element per feature id, indenting two spaces per level. The byte
 * form uses UTF-8, the same encoding declared in the preamble. The output has the shape XMLReader
 * parses.
 */
package com.lorrotor.yim.core.internal.scenario;

import com.lorrotor.yan.core.util.XMLUtil;
import com.lorrotor.yim.core.model.IScenario;

import java.io.UnsupportedEncodingException;

/**
 * Generates the scenario XML format.
 */
class XMLWriter {
  private static final String ENCODING = "UTF-8";
  private static final String NL = "\n";
  private static final String INDENT = "  ";
  /**
   * Yields <?xml version="1.0" encoding="UTF-8" ?> followed by a newline.
   */
  private static final String PREAMBLE = "<?xml version=\"1.0\" encoding=\"" + ENCODING + "\" ?>" + NL;
  
  /**
   * The same UTF-8 literal as ENCODING, so the bytes match the declared encoding.
   */
  static byte[] generateByteArray( final IScenario[] scenarios ) throws UnsupportedEncodingException {
    return generate( scenarios ).getBytes( "UTF-8" );
  }
  
  static String generate( final IScenario[] scenarios ) {
    StringBuffer sb = new StringBuffer();
    sb.append( PREAMBLE );
    // appendStart leaves the tag open so attributes can follow; appendCloseTag then ends it with
    // ">" and a newline.
    appendStart( "scenarios", sb );
    appendCloseTag( sb );
    for( int i = 0; i < scenarios.length; i++ ) {
      append( scenarios[ i ], sb );
    }
    appendEnd( "scenarios", sb );
    return sb.toString();
  }
  
  private static void append( final IScenario scenario, final StringBuffer sb ) {
    sb.append( INDENT );
    appendStart( "scenario", sb );
    // The name and description pass through XMLUtil.escape, while the id and feature ids are
    // appended as given.
    appendAttribute( "id", scenario.getId(), sb );
    String name = XMLUtil.escape( scenario.getName() );
    appendAttribute( "name", name, sb );
    appendCloseTag( sb );
    // A blank description is omitted, and XMLReader then reads it back as "".
    if( !isEmpty( scenario.getDescription() ) ) {
      sb.append( INDENT );
      sb.append( INDENT );
      // Text and end tag share one line, for example <description>Text</description>, so the text
      // is the element's first child when read back.
      appendStartCompleteTag( "description", sb );
      sb.append( XMLUtil.escape( scenario.getDescription() ) );
      appendEnd( "description", sb );
    }
    String[] features = scenario.getFeatures();
    // Each feature becomes a line such as <feature id="x" /> indented four spaces.
    for( int i = 0; i < features.length; i++ ) {
      sb.append( INDENT );
      sb.append( INDENT );
      appendStart( "feature", sb );
      appendAttribute( "id", features[ i ], sb );
      appendCloseSingleTag( sb );
    }
    sb.append( INDENT );
    appendEnd( "scenario", sb );
  }
  
  private static void appendStartCompleteTag( final String elem, final StringBuffer sb ) {
    sb.append( "<" );
    sb.append( elem );
    sb.append( ">" );
  }

  private static boolean isEmpty( final String candidate ) {
    return    candidate == null
           || candidate.trim().length() == 0;
  }
  
  /**
   * Writes a leading space and the value in double quotes, for example ' id="a"'.
   */
  private static void appendAttribute( final String name, final String value, final StringBuffer sb ) {
    sb.append( " " );
    sb.append( name );
    sb.append( "=\"" );
    sb.append( value );
    sb.append( "\"" );    
  }

  private static void appendCloseTag( final StringBuffer sb ) {
    sb.append( ">" );
    sb.append( NL );
  }

  private static void appendCloseSingleTag( final StringBuffer sb ) {
    sb.append( " />" );
    sb.append( NL );
  }

  private static void appendStart( final String elem, final StringBuffer sb ) {
    sb.append( "<" );
    sb.append( elem );
  }

  private static void appendEnd( final String elem, final StringBuffer sb ) {
    sb.append( "</" );
    sb.append( elem );
    sb.append( ">" );
    sb.append( NL );
  }
  
}
