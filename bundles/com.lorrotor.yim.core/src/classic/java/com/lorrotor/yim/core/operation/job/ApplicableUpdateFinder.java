/*
 * Picks the newest applicable feature reference for one fixed feature id from an array of
 * references. findLatest asks findCandidates for the references with that id, sorted newest first.
 * It then validates each one in turn as a pending install through the update manager's operation
 * validator and stops at the first that passes. When the "collectUpdates" tracing option is on,
 * every stage prints its reference list or validation status to standard output through trace,
 * format and dump. No state is kept between calls.
 */
package com.lorrotor.yim.core.operation.job;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.util.update.UMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.operations.IOperationValidator;
import org.eclipse.update.operations.OperationsManager;
import org.osgi.framework.Version;

/**
 * Finds the latest available update that can be applied.<br>
 * Candidates are sorted by version in descending order; the first one whose
 * install operation passes validation by the {@link IOperationValidator} is
 * returned.
 */
class ApplicableUpdateFinder {
  /**
   * Prepended to every trace message so that this class's lines can be told apart on standard
   * output.
   */
  private static final String PREFIX = "[UpdateFinder] ";

  /**
   * Returns the highest-versioned reference with id "com.lorrotor.yim" whose install passes
   * validation. Returns null when none passes, including on empty input.
   */
  static IFeatureReference findLatest( final IFeatureReference[] refs )
    throws CoreException
  {
    // Candidates arrive newest first, so the first reference that validates is the newest
    // applicable one.
    Iterator iter = findCandidates( refs ).iterator();
    IFeatureReference result = null;
    while( result == null && iter.hasNext() ) {
      IFeatureReference ref = ( IFeatureReference )iter.next();
      trace( new StringBuffer( PREFIX + "Checking ref:\n" )
        .append( format( ref ) )
        .toString() );

      // A null status is treated the same as OK. Example: with candidates 2.1.0, 2.0.0 and 1.9.0,
      // if 2.1.0 returns an ERROR status then 2.0.0 is validated next; if it passes, the loop ends
      // and 1.9.0 is never validated.
      IStatus status = validateOperation( ref );
      if( status != null && !status.isOK() ) {
        trace( new StringBuffer( PREFIX + "Result:\n" )
          .append( status.toString() )
          .toString() );
      } else {
        result = ref;
      }
    }

    // Traced even when nothing was found, in which case format prints "null".
    trace( new StringBuffer( PREFIX + "Found ref:\n" )
      .append( format( result ) )
      .toString() );
    return result;
  }

  private static List findCandidates( final IFeatureReference[] refs )
    throws CoreException
  {
    trace( new StringBuffer( PREFIX + "Available refs:\n" )
      .append( dump( refs ) )
      .toString() );
    // The id comparison is exact and case-sensitive; a CoreException while reading any identifier
    // aborts the whole search.
    List result = filterById( refs, "com.lorrotor.yim" );
    sortByVersionDesc( result );
    trace( new StringBuffer( PREFIX + "Candidates:\n" )
      .append( dump( result ) )
      .toString() );
    return result;
  }

  /**
   * Sorts the list in place. OSGi Version compares numerically by component, so 1.10.0 sorts
   * before 1.9.0, unlike a plain string comparison. Only CoreException is caught here.
   */
  private static void sortByVersionDesc( final List filteredRefs ) {
    Collections.sort( filteredRefs,  new Comparator() {
      public int compare( final Object obj1, final Object obj2 ) {
        int result = 0;
        try {
          String vString1 = getVersionString( obj1 );
          String vString2 = getVersionString( obj2 );
          // reverse comparison for descending order:
          result = new Version( vString2 ).compareTo( new Version( vString1 ) );
        } catch( CoreException cex ) {
          YimPlugin.log( "Problem reading version", cex );
        }
        return result;
      }
      
      private String getVersionString( final Object obj ) throws CoreException {
        IFeatureReference ref = ( IFeatureReference )obj;
        VersionedIdentifier vi = ref.getVersionedIdentifier();
        return vi.getVersion().toString();
      }
    } );
  }

  /**
   * Returns a new list; an empty array gives an empty list, which makes findLatest return null
   * without validating anything.
   */
  private static List filterById( final IFeatureReference[] refs,
                                  final String id )
    throws CoreException
  {
    List result = new ArrayList();
    for( int i = 0; i < refs.length; i++ ) {
      VersionedIdentifier vid = refs[ i ].getVersionedIdentifier();
      if( id.equals( vid.getIdentifier() ) ) {
        result.add( refs[ i ] );
      }
    }

    return result;
  }

  private static IStatus validateOperation( final IFeatureReference ref )
    throws CoreException
  {
    // The feature is fetched with a NullProgressMonitor, so loading reports no progress and can't
    // be cancelled from here.
    IFeature feature = ref.getFeature( new NullProgressMonitor() );
    
    // The validator takes an array of pending operations; wrapping the single install means each
    // reference is judged on its own, not together with the other candidates.
    IInstallFeatureOperation[] ops =
        new IInstallFeatureOperation[] { UMUtil.createInstallOp( feature ) };
    IOperationValidator validator = OperationsManager.getValidator();
    IStatus result = validator.validatePendingChanges( ops );
    
    return result;
  }

  private static void trace( final String msg ) {
    // Output goes to standard output only when the "collectUpdates" tracing option is enabled.
    if( YimPlugin.isTracing( "collectUpdates" ) ) {
      System.out.println( msg );
    }
  }

  /**
   * Produces e.g. "com.lorrotor.yim_1.0.0 (SomeRefClass)". If the identifier can't be read, only the
   * class part is written. Null prints "null".
   */
  private static String format( final IFeatureReference ref ) {
    StringBuffer result = new StringBuffer();
    if( ref != null ) {
      try {
        result.append( ref.getVersionedIdentifier().getIdentifier() );
        result.append( "_" );
        result.append( ref.getVersionedIdentifier().getVersion() );
      } catch( CoreException e ) {
      }
      // Text appended before a CoreException is kept, and the class name is appended for every
      // non-null reference.
      result.append( " (" );
      result.append( ref.getClass().getName() );
      result.append( ")" );
    } else {
      result.append( "null" );
    }
    return result.toString();
  }

  @SuppressWarnings("unchecked")
  private static String dump( final List list ) {
    // Every element must be an IFeatureReference, otherwise toArray throws ArrayStoreException.
    IFeatureReference[] refs = new IFeatureReference[ list.size() ];
    list.toArray( refs );
    return dump( refs );
  }

  private static String dump( final IFeatureReference[] refs ) {
    StringBuffer result = new StringBuffer();
    // One reference per line, indented by two spaces; an empty array yields an empty string.
    for( int i = 0; i < refs.length; i++ ) {
      result.append( "  " );
      result.append( format( refs[ i ] ) );
      result.append( "\n" );
    }
    return result.toString();
  }

}
