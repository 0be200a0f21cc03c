/*
 * Checks whether a path names a usable distribution medium and returns the outcome as a status. In
 * normal mode, validate runs its checks in order: the path is not blank, it exists, it has the
 * dist layout, and it holds distribution features and plugins. The first check that fails sets the
 * message and code, and the later checks are skipped. All file system queries go through the
 * IFileSystemLiaison passed to the constructor. In YFES mode the path is ignored, and only the
 * included distribution that MediumReader locates is checked.
 */
package com.lorrotor.yim.core.internal.operation.validator;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.core.util.MediumReader;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Validates the path of a distribution medium.
 */
public class DistributionMediumValidator {
  
  private static final String DIST = "dist";
  private static final String FEATURES = "features";
  private static final String PLUGINS = "plugins";
  private static final String SITE_XML = "site.xml";
  private static final String DISTRIBUTION_XML = "distribution.xml";
  
  /**
   * Answers every existence, directory, platform and child-name query, so the validator itself
   * never touches java.io.
   */
  private final IFileSystemLiaison fsLiaison;
  
  /**
   * @param fsLiaison An IFileSystemLiaison.
   */
  public DistributionMediumValidator( final IFileSystemLiaison fsLiaison ) {
    this.fsLiaison = fsLiaison;
  }
  
  /**
   * Validates the specified medium path.
   * @param mediumPath The path of the medium to validate.
   * @param useYFES <code>true</code> for YFES mode.
   * @return A status, depending on the validation result.
   */
  public IStatus validate( final String mediumPath, final boolean useYFES ) {
    DefaultStatus result = new DefaultStatus();
    // Starts as OK, and only a failed check in the normal branch changes the code; validateYFES
    // sets only the message or the exception.
    result.setCode( IStatus.OK );
    if( useYFES ) {
      validateYFES( result );
    } else {
      // A null path or one made only of whitespace, such as "  ", counts as not specified.
      if( isEmpty( mediumPath ) ) {
        result.setError( CoreTexts.validator_mediumNotSpecified );
        result.setCode( 1 );
      } else {
        IPath path = new Path( mediumPath );
        // Existence is checked first, so the layout checks below run only on a path that is
        // present.
        if( !fsLiaison.exists( path ) ) {
          String msg = NLS.bind( CoreTexts.validator_noSuchMedium, mediumPath );
          result.setError( msg );
          result.setCode( 2 );
        } else if( !isInstallMedium( path ) ) {
          result.setError( CoreTexts.validator_noLorrotorMedium );
          result.setCode( 999 );
        } else if( !isLorrotor2InstallMedium( path ) ) {
          result.setError( CoreTexts.validator_noLorrotor2Medium );
          result.setCode( 999 );
        }
      }
    }
    return result;
  }

  /**
   * A null result and a file that does not exist give different messages. Any exception from the
   * lookup is stored on the status instead of being thrown.
   */
  private void validateYFES( final DefaultStatus result ) {
    try {
      File file = MediumReader.findIncludedDist();
      if( file == null ) {
        String msg = CoreTexts.validator_includedDistNotFound;
        result.setError( msg );        
      } else if( !file.exists() ) {
        String msg = NLS.bind( CoreTexts.validator_includedDistNotFoundAt, file );
        result.setError( msg );        
      }
    } catch( Exception ex ) {
      result.setException( ex );
    }
  }

  /**
   * Accepts either a directory named "dist" or a directory inside "dist" whose name equals
   * getPlatform(). For example, /m/dist passes and /m/dist/X passes only if X is the platform
   * string, provided the contents match; /m/other always fails.
   */
  private boolean isInstallMedium( final IPath path ) {
    boolean result = false;
    if( fsLiaison.isDirectory( path ) ) {
      if( DIST.equals( path.lastSegment() ) ) {
        result = containsDistContents( path );
      } else if( DIST.equals( path.removeLastSegments( 1 ).lastSegment() ) ) {
        if( fsLiaison.getPlatform().equals( path.lastSegment() ) ) {
          result = containsDistContents( path );
        }
      }
    }
    return result;
  }
  
  /**
   * The && chain stops at the first missing entry, and exists is checked before isDirectory for
   * each folder.
   */
  private boolean containsDistContents( final IPath path ) {
    return    fsLiaison.exists( path.append( FEATURES ) )
           && fsLiaison.isDirectory( path.append( FEATURES ) )
           && fsLiaison.exists( path.append( PLUGINS ) )
           && fsLiaison.isDirectory( path.append( PLUGINS ) )
           && fsLiaison.exists( path.append( SITE_XML ) )
           && fsLiaison.exists( path.append( DISTRIBUTION_XML ) );
  }
  
  /**
   * Uses a prefix match, so a child such as "com.lorrotor.distribution.core_1.0" satisfies it.
   * Both folders need such a child.
   */
  private boolean isLorrotor2InstallMedium( final IPath path ) {
    if(    fsLiaison.containsChildStartingWith( path.append( FEATURES ), "com.lorrotor.distribution" )
        && fsLiaison.containsChildStartingWith( path.append( PLUGINS ), "com.lorrotor.distribution" ) ) {
      return true;
    }
    return false;
  }

  private boolean isEmpty( final String candidate ) {
    return candidate == null || candidate.trim().length() == 0;
  }

}
