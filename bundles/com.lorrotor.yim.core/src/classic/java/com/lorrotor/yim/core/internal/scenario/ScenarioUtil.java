/*
 * Stores and loads scenarios, each made of a name, a description and feature ids. Reading first
 * treats a file as properties with keys such as "scenario.0.name", ".description" and ".features",
 * taking indexes from 0 until one fails. If that yields nothing, it parses the same file as XML
 * through XMLReader. Writing always produces XML through XMLWriter. The internal file is
 * ".scenarios" in the plugin state location. The internal read and write do nothing beyond a log
 * entry when that location does not exist.
 */
package com.lorrotor.yim.core.internal.scenario;

import com.lorrotor.yan.core.util.XMLUtil;
import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.scenario.Scenario;
import com.lorrotor.yim.core.util.DefaultStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Helper class for the handling with scenarios.
 * Provides methods for exporting to and importing from XML.
 */
public class ScenarioUtil {
  /**
   * Properties keys are PREFIX + index + suffix, for example "scenario.2.features".
   */
  private static final String FILE_NAME = ".scenarios";
  private static final String PREFIX = "scenario.";
  private static final String NAME = ".name";
  private static final String DESC = ".description";
  private static final String FEATURES = ".features";
  private static final String LIST_SEPARATOR = ",";
  
  /**
   * Returns an empty array when the internal file cannot be located or read; the status from
   * readFromFile is discarded.
   */
  public static IScenario[] readFromInternalFile() {
    List list = new ArrayList();
    File file = getInternalFile();
    if( file != null ) {
      readFromFile( file, list );
    }
    return ( IScenario[] )list.toArray( new IScenario[ list.size() ] );
  }

  public static void writeToInternalFile( final IScenario[] scenarios ) {
    // The status is never inspected, so a failed write shows up only in the plugin log.
    DefaultStatus dummy = new DefaultStatus();
    writeToFile( getInternalFile(), scenarios, dummy );
  }

  public static IStatus writeToFile( final IScenario[] scenarios, final String fileName ) {
    DefaultStatus result = new DefaultStatus();
    File file = new File( fileName );
    writeToFile( file, scenarios, result );
    return result;
  }

  /**
   * Null arguments throw; every other failure is reported through the returned status. The list is
   * cleared first, so afterwards it holds only this file's scenarios.
   */
  public static IStatus readFromFile( final File file, final List list ) {
    if( list == null || file == null ) {
      throw new IllegalArgumentException();
    }
    list.clear();
    IStatus result = Status.OK_STATUS;
    if( !file.exists() ) {
      DefaultStatus defaultStatus = new DefaultStatus();
      defaultStatus.setError( CoreTexts.scenarioUtil_fileDoesNotExist + file );
      result = defaultStatus;
    } else {
      IScenario[] scenarios = readFromFile( file );
      list.addAll( Arrays.asList( scenarios ) );
      // No valid properties entry was found, for example an XML file has no "scenario.0.name" key,
      // so the same file is parsed again as XML.
      if( list.isEmpty() ) {
        try {
          InputStream is = new FileInputStream( file );
          try {
            result = loadFromXML( is, list );
          } finally {
            try {
              is.close();
            } catch( IOException ignore ) {
              // ignore
            }
          }
        } catch( FileNotFoundException ex ) {
          DefaultStatus defaultStatus = new DefaultStatus();
          defaultStatus.setException( ex );
          result = defaultStatus;
        }
      }
    }
    return result;
  }

  public static String generateXML( final IScenario[] scenarios ) {
    return XMLWriter.generate( scenarios );
  }
  
  /**
   * The list is cleared before parsing. If reading or parsing throws, it stays empty and the
   * exception goes on the returned status.
   */
  public static IStatus loadFromXML( final InputStream is, final List list ) {
    DefaultStatus result = new DefaultStatus();
    list.clear();
    try {
      IScenario[] scenarios = XMLReader.parseScenarios( XMLUtil.read( is ) );
      list.addAll( Arrays.asList( scenarios ) );
    } catch( Exception ex ) {
      result.setException( ex );
    }
    return result;
  }

  /**
   * The properties format requires a non-blank name, a non-blank description and at least one
   * feature; an id is not checked here.
   */
  private static boolean isValid( final IScenario scenario ) {
    return    !isEmpty( scenario.getName() )
           && !isEmpty( scenario.getDescription() )
           && scenario.getFeatures() != null
           && scenario.getFeatures().length > 0;
  }
  
  /**
   * A null file is skipped and the status is left untouched. An IOException, including one from
   * close, sets both the exception and a message on the status and is logged.
   */
  private static void writeToFile( final File file, final IScenario[] scenarios, final DefaultStatus status ) {
    if( file != null ) {
      try {
        FileOutputStream fos = new FileOutputStream( file );
        try {
          fos.write( XMLWriter.generateByteArray( scenarios ) );
        } finally {
          fos.close();
        }
      } catch( final IOException ex ) {
        String msg = new StringBuffer( "Could not write scenarios to file " ).append( file.toString() ).toString();
        status.setException( ex );
        status.setError( msg );
        YimPlugin.log( msg, ex );
      }
    }
  }

  /**
   * Reading stops at the first index that yields no valid scenario, so a gap ends the list. With
   * entries 0, 1 and 3, only 0 and 1 are read, and an invalid entry 1 also hides entry 2.
   */
  private static IScenario[] readFromFile( final File propertiesFile ) {
    List list = new ArrayList();
    Properties loadProperties = loadProperties( propertiesFile );
    int count = 0;
    boolean failedToReadNext = false;
    while( !failedToReadNext ) {
      failedToReadNext = !readScenario( loadProperties, count, list );
      count++;
    }
    return toArray( list );
  }
  
  /**
   * Any exception is swallowed and treated as the end of the list. For example, a missing
   * ".features" key passes null to StringTokenizer, which throws a NullPointerException, and this
   * returns false.
   */
  private static boolean readScenario( final Properties props, final int count, final List list ) {
    boolean result = false;
    try {
      String start = new StringBuffer( PREFIX ).append( String.valueOf( count ) ).toString();
      String nameKey = new StringBuffer(  start ).append( NAME ).toString();
      String name = props.getProperty( nameKey );
      String descKey = new StringBuffer(  start ).append( DESC ).toString();
      String description = props.getProperty( descKey );
      String featuresKey = new StringBuffer(  start ).append( FEATURES ).toString();
      String featureList = props.getProperty( featuresKey );
      String[] features = parseFeatureList( featureList );
      IScenario scenario = new Scenario( name, description, features );
      if( isValid( scenario ) ) {
        list.add( scenario );
        result = true;
      }      
    } catch( Exception ex ) {
    }
    return result;
  }
  
  private static boolean isEmpty( final String candidate ) {
    return candidate == null || candidate.trim().length() == 0;
  }
  
  /**
   * Empty tokens are dropped and tokens are not trimmed: "a,,b" gives ["a","b"] and "a, b" gives
   * ["a"," b"].
   */
  private static String[] parseFeatureList( final String content ) {
    List list = new ArrayList();
    StringTokenizer tokenizer = new StringTokenizer( content, LIST_SEPARATOR, false );
    while( tokenizer.hasMoreTokens() ) {
      list.add( tokenizer.nextToken() );
    }
    String[] result = new String[ list.size() ];
    list.toArray( result );
    return result; 
  }
  
  /**
   * Gives an empty Properties for a null file or on an IOException, which makes readFromFile find
   * no scenarios.
   */
  private static Properties loadProperties( final File propertiesFile ) {
    Properties result = new Properties();
    try {
      if( propertiesFile != null ) {
        FileInputStream fis = new FileInputStream( propertiesFile );
        try {
          result.load( fis );
        } finally {
          fis.close();
        }
      }
    } catch( IOException e ) {
      // ignore
    }
    return result;
  }
  
  /**
   * Returns null, after logging, when the state location directory does not exist; callers check
   * for null.
   */
  private static File getInternalFile() {
    File result = null;
    File stateLocation = getStateLocation();
    if( stateLocation.exists() ) {
      result = new File( stateLocation, FILE_NAME );
    } else {
      String msg = "Could not access state location for writing scenarios";
      YimPlugin.log( msg, null);
    }
    return result;
  }

  private static File getStateLocation() {
    final String stateLoc = YimPlugin.getDefault().getStateLocation().toOSString();
    return new File( stateLoc );
  }

  private static IScenario[] toArray( final List list ) {
    IScenario[] result = new IScenario[ list.size() ];
    list.toArray( result );
    return result;
  }
  
}
