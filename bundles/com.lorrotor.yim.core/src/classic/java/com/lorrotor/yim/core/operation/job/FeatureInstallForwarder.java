/*
 * Launches update work in a separate JVM and reports the outcome as a status. forward and
 * forwardBatch collect the request arguments and add subscription and proxy settings from the
 * plugin preferences. They then encrypt the whole list into one parameter and start the dist
 * application with a request flag. distPluginReady pings the dist application; if the answer is
 * missing or too old, it installs the distribution feature from the install medium or the web
 * update URL through a direct call to the standalone update application. Every launch goes through
 * forwardRequest, which runs the command in the target site directory and records an ERROR from
 * the process as an error and any other result as info.
 */
package com.lorrotor.yim.core.operation.job;

import com.lorrotor.yim.core.CoreTexts;
import com.lorrotor.yim.core.IPreferenceNames;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.job.externalprocess.ExternalProcessUtil;
import com.lorrotor.yim.core.operation.job.util.PatchUtil;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.core.util.TargetUtil;
import com.lorrotor.yim.core.util.TracingUtil;
import com.lorrotor.yop.core.LorrotorOutpostCore;
import com.lorrotor.yop.core.util.CSLUtil;
import com.lorrotor.lib.Crypt;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.VersionedIdentifier;
import org.osgi.framework.Bundle;

public class FeatureInstallForwarder implements IPreferenceNames {
  /**
   * Application launched for pings and forwarded requests; its request arguments arrive encrypted
   * in one parameter.
   */
  private static final String DIST_APP_ID = "com.lorrotor.yop.core.yopApplication";
  /**
   * Application launched by createDirectUMCall with plain arguments, used to install the
   * distribution feature and to list installed features.
   */
  private static final String UM_APP_ID = "org.eclipse.update.core.standaloneUpdate";

  /**
   * Warning message set by pingDistPlugin; distPluginReady treats any WARNING, like an ERROR, as a
   * reason to install.
   */
  private final static String DIST_NOT_AVAILABLE = "DIST_NOT_AVAILABLE";

  /**
   * The site follows "-from", and the feature ids are joined by CSLUtil.createCSL into one value
   * after "-batchFeatures".
   */
  public static IStatus forwardBatch( final String site,
                                      final String[] ids ) throws Exception
  {
    List argList = new ArrayList();

    argList.add( "-from" );
    argList.add( site );

    argList.add( "-batchFeatures" );
    argList.add( CSLUtil.createCSL( ids ) );

    addAuthInfo( argList );

    return forwardCall( argList, "-forwardBatch" );
  }

  /**
   * The arguments from UMCommandInfo.createAppArguments are passed on unchanged, followed by any
   * credential and proxy arguments.
   */
  public static IStatus forward( final UMCommandInfo info ) throws Exception {
    List argList = new ArrayList();

    String[] appArgs = info.createAppArguments();
    argList.addAll( Arrays.asList( appArgs ) );

    addAuthInfo( argList );

    return forwardCall( argList, "-forward" );
  }

  // Returns true if the dist feature plugin is present or could be installed
  // and the monitor has not been cancelled.
  public static boolean distPluginReady( final IProgressMonitor monitor )
    throws CoreException
  {
    // result is set to true on every path that doesn't throw, so the return value is false only
    // when the monitor was cancelled.
    boolean result = false;

    monitor.subTask( CoreTexts.installFeaturesJob_preparingTarget );
    IStatus status = pingDistPlugin();
    if( status.matches( IStatus.ERROR ) || status.matches( IStatus.WARNING ) )
    {
      // Dist not present or not compatible -> we have to install.
      IStatus installStatus = installDistPlugin();
      if( installStatus.matches( IStatus.ERROR )
          || installStatus.matches( IStatus.WARNING ) )
      {
        // A failed install is logged and then thrown, so the caller never receives false for a
        // failed install.
        YimPlugin.getDefault().getLog().log( installStatus );
        throw new CoreException( installStatus );
      }
      result = true;
    } else {
      // ping succeeded -> dist feature is installed
      result = true;
    }
    // The 150 work units are reported whether or not an install was needed.
    monitor.worked( 150 );

    return result && !monitor.isCanceled();
  }

  private static DefaultStatus forwardCall( final List argList, final String requestType ) {

    // The list must hold only strings; the whole array is encrypted by Crypt.encrypt into the
    // single parameter that follows the request type.
    String[] args = ( String[] )argList.toArray( new String[ argList.size() ] );
    
    DefaultStatus result = new DefaultStatus();
    String vmExecutable = ExternalProcessUtil.findVMExecutable();
    // An empty path from findVMExecutable means no JVM was found; no process is launched and the
    // status holds an error.
    if( !vmExecutable.equals( "" ) ) {
      String[] cmdLine = createCommandLine( vmExecutable, requestType, Crypt.encrypt( args ) );
      forwardRequest( cmdLine, result );
    } else {
      String msg = "Could not run a JVM command on this machine."; //$NON-NLS-1$
      result.setError( msg );
    }

    // When the "updateManagerResponses" tracing option is on, the final status is printed to
    // standard output.
    if( YimPlugin.isTracing( "updateManagerResponses" ) ) { //$NON-NLS-1$
      System.out.println( result );
    }
    return result;
  }

  /**
   * Each group is added only when its values are present. Example: with USE_PROXY on, PROXY_HOST
   * "proxy", PROXY_PORT empty and PROXY_AUTHENTICATION off, only "-proxyHost proxy" is added.
   * Subscription credentials need both the user and the decrypted password to be non-empty.
   */
  private static void addAuthInfo( final List argList ) {
    String email = getPrefs().getString( "SUBSCRIPTION_USER" );
    String pwd = decrypt( getPrefs().getString( "SUBSCRIPTION_PASSWORD_ENC" ) );
    if( !isEmpty( email ) && !isEmpty( pwd ) ) {
      argList.add( "-lorrotorUser" ); //$NON-NLS-1$
      argList.add( email );
      argList.add( "-lorrotorPwd" ); //$NON-NLS-1$
      argList.add( pwd );
    }

    if( getPrefs().getBoolean( "USE_PROXY" ) ) {
      addArg( argList, "PROXY_HOST", "-proxyHost" ); //$NON-NLS-1$
      addArg( argList, "PROXY_PORT", "-proxyPort" ); //$NON-NLS-1$

      if( getPrefs().getBoolean( "PROXY_AUTHENTICATION" ) ) {
        String proxyUser = getPrefs().getString( "PROXY_USER" );
        String proxyPwd = decrypt( getPrefs().getString( "PROXY_PASSWORD_ENC" ) );
        if( !isEmpty( proxyUser ) && !isEmpty( proxyPwd ) ) {
          addArg( argList, "PROXY_USER", "-proxyUser" ); //$NON-NLS-1$
          argList.add( "-proxyPwd" ); //$NON-NLS-1$
          argList.add( proxyPwd );
        }
      }
    }
  }
  
  /**
   * Adds the flag followed by the preference value, or nothing when the value is null or empty.
   */
  private static void addArg( final List argList,
                              final String prefKey,
                              final String request_name )
  {
    String args = getPrefs().getString( prefKey );
    if( !isEmpty( args ) ) {
      argList.add( request_name );
      argList.add( args );
    }
  }
  
  /**
   * Only the first decrypted element is used; an empty result becomes "", which addAuthInfo treats
   * as a missing password.
   */
  private static String decrypt( final String toDecrypt ) {
    String[] decrypt = Crypt.decrypt( toDecrypt );
    return decrypt.length > 0? decrypt[ 0 ] : "";
  }

  /**
   * The answer must start with "42" and carry a version after "|" that is at least the installed
   * Lorrotor Outpost version. Otherwise the status becomes a WARNING with DIST_NOT_AVAILABLE. E.g.
   * "42|1.2.0" passes when 1.1.0 is installed.
   */
  public static IStatus pingDistPlugin() {
    DefaultStatus result = new DefaultStatus();
    String vmExecutable = ExternalProcessUtil.findVMExecutable();
    if( !vmExecutable.equals( "" ) ) {  //$NON-NLS-1$
      // A ping carries no parameter, so nothing is encrypted.
      String[] cmdLine = createCommandLine( vmExecutable, "-ping", null ); //$NON-NLS-1$
      forwardRequest( cmdLine, result );
      String message = result.getMessage();
      // A null message also yields the warning; the trimmed message is what the version check
      // parses.
      if( message == null || !message.trim().startsWith( "42" ) //$NON-NLS-1$
          || !isVersionCompatible( message.trim() ) )
      {
        result.setWarning( DIST_NOT_AVAILABLE );
      }
    } else {
      String msg = "Could not run a JVM command on this machine."; //$NON-NLS-1$
      result.setError( msg );
    }
    return result;
  }

  /**
   * The command goes straight to the standalone update application with "-command listFeatures";
   * the message returned by ExternalProcessUtil.execute becomes the status message.
   */
  public static IStatus queryInstalledFeatures() {
    DefaultStatus result = new DefaultStatus();
    String[] cmdLine = createDirectUMCall( new String[] {
        "-command", "listFeatures"
    } );
    forwardRequest( cmdLine, result );
    return result;
  }

  /**
   * The install medium is used if it holds com.lorrotor.distribution at the required version.
   * Otherwise the web update URL is used when YFES is in use. Otherwise the result is an error.
   */
  public static IStatus installDistPlugin() {
    DefaultStatus result = new DefaultStatus();

    // The required version is the installed product version; when it is null, the error text names
    // the platform install location.
    String distFeatureVersion = determineDistFeatureVersion();
    if( distFeatureVersion == null ) {
      String msg = new StringBuffer( String.valueOf( CoreTexts.featureInstallForwarder_missingDistr ) )
          .append( getInstallLocation() )
          .toString();
      result.setError( msg );
    } else if( isDistFeatureOnMedium( distFeatureVersion ) ) {
      try {
        installDistPlugin( distFeatureVersion, getInstallMedium(), result );
      } catch( Exception exc ) {
        result.setException( exc );
      }
    } else if( canInstallFromWeb() ) {
      String source = NetworkManager.getYIMUpdateURL();
      installDistPlugin( distFeatureVersion, source, result );
    } else {
      result.setError( CoreTexts.featureInstallForwarder_wrongVersion );
    }
    return result;
  }

  /**
   * Compares id and version exactly against the medium site's references and stops at the first
   * match; a reference whose identifier can't be read is logged and skipped.
   */
  private static boolean isDistFeatureOnMedium( final String version ) {
    VersionedIdentifier vi
      = new VersionedIdentifier( "com.lorrotor.distribution", version );
    boolean found = false;
    ISite site = MediumReader.readSite();
    IFeatureReference[] refs = site.getFeatureReferences();
    for( int i = 0; !found && i < refs.length; i++ ) {
      try {
        found = vi.equals( refs[ i ].getVersionedIdentifier() );
      } catch( CoreException cex ) {
        YimPlugin.getDefault().getLog().log( cex.getStatus() );
      }
    }
    return found;
  }

  private static boolean canInstallFromWeb() {
    return OperationManager.getInstance().isUseYFES();
  }

  /**
   * Unlike forward, the arguments go unencrypted to the standalone update application.
   * forwardRequest records failures in the status rather than throwing, so
   * PatchUtil.patchConfigIni runs even after a failed install; exceptions from building the
   * command or from patching also land in the status.
   */
  private static void installDistPlugin( final String version,
                                         final String source,
                                         final DefaultStatus ds )
  {
    try {
      UMCommandInfo info
        = new UMCommandInfo( "install",
                             source,
                             TargetUtil.getTargetSite(),
                             "com.lorrotor.distribution",
                             version );

      String[] cmdLine = createDirectUMCall( info.createAppArguments() );
      forwardRequest( cmdLine, ds );
      PatchUtil.patchConfigIni();
    } catch( Exception ex ) {
      ds.setException( ex );
    }
  }

  private static String getInstallLocation() {
    IPath location = Platform.getLocation();
    // Yields an empty string when the platform has no instance location.
    return location != null ? location.toOSString() : "";
  }
  
  /**
   * With YFES, the result is the root URL of the matching fragment of com.lorrotor.yim.yfes.
   * Otherwise the INSTALL_MEDIUM path preference is converted to a file URL.
   */
  static String getInstallMedium() throws Exception {
    String result;
    if( OperationManager.getInstance().isUseYFES() ) {
      Bundle bundle = Platform.getBundle( "com.lorrotor.yim.yfes" );
      Bundle[] fragments = Platform.getFragments( bundle );
      Bundle platformFragment = MediumReader.findFragment( fragments );
      // FileLocator.resolve turns the bundle entry URL into one usable outside the framework, such
      // as a file: or jar: URL.
      URL entry = FileLocator.resolve( platformFragment.getEntry( "/" ) );
      result = entry.toExternalForm();
    } else {
      Preferences prefs = YimPlugin.getDefault().getPluginPreferences();
      String fileName = prefs.getString( "INSTALL_MEDIUM" );
      result = conv( fileName );
    }
    return result;
  }

  /**
   * Only the text after the first "|" is parsed, and an equal version counts as compatible:
   * "42|1.1.0" passes when 1.1.0 is installed. A message without "|" is incompatible.
   */
  private static boolean isVersionCompatible( final String message ) {
    boolean result = false;
    int index = message.indexOf( "|" );
    if( index != -1 ) {
      String version = message.substring( index + 1 );
      PluginVersionIdentifier pvi = new PluginVersionIdentifier( version );
      if( pvi.isGreaterOrEqualTo( getInstalledYopVersion() ) ) {
        result = true;
      }
    }
    return result;
  }

  private static PluginVersionIdentifier getInstalledYopVersion() {
    String versionString = LorrotorOutpostCore.getVersion();
    return new PluginVersionIdentifier( versionString );
  }

  /**
   * The working directory is the file part of the target site URL; for "file:/opt/app/" that is
   * /opt/app/. A malformed URL leaves it null, so the bad-directory error below is set as well.
   */
  private static void forwardRequest( final String[] cmdLine,
                                      final DefaultStatus status )
  {
    File workDir = null;
    try {
      String targetSite = TargetUtil.getTargetSite();
      URL url = new URL( targetSite );
      workDir = new File( url.getFile() );
    } catch( MalformedURLException mux ) {
      status.setError( mux.toString() );
    }

    if( workDir != null && workDir.exists() && workDir.isDirectory() ) {

      TracingUtil.traceWorkDir( workDir.toString() );
      IStatus execStatus = ExternalProcessUtil.execute( cmdLine, workDir );
      String msg = execStatus.getMessage();
      // Only an ERROR from the process becomes an error; WARNING, INFO and OK results are all
      // recorded as info.
      if( execStatus.matches( IStatus.ERROR ) ) {
        status.setError( msg );
      } else {
        status.setInfo( msg );
      }
    } else {
      String msg
        = new StringBuffer( String.valueOf( CoreTexts.featureInstallForwarder_badWorkDir ) )
            .append( workDir )
            .toString();
      status.setError( msg );
    }
  }

  /**
   * Produces the vm path, the VM arguments for DIST_APP_ID, the requestId and then param, leaving
   * param out when it is null.
   */
  private static String[] createCommandLine( final String vmExecutable,
                                             final String requestId,
                                             final String param )
  {
    String[] vmArgs = ExternalProcessUtil.createVMArgs( DIST_APP_ID );

    List result = new ArrayList();

    result.add( vmExecutable );
    
    for( int i = 0; i < vmArgs.length; i++ ) {
      result.add( vmArgs[ i ] );
    }

    result.add( requestId );
    if( param != null ) {
      result.add( param );
    }

    String[] cmdLine = new String[ result.size() ];
    result.toArray( cmdLine );
    TracingUtil.traceUpdateCommand( cmdLine );
    return cmdLine;
  }

  private static String conv( final String name ) throws MalformedURLException {
    File file = new File( name );
    // File.toURL resolves a relative name against the current directory before building the file
    // URL.
    URL url = file.toURL();
    return url.toExternalForm();
  }

  /**
   * Unlike createCommandLine, the arguments are appended in plain form and without a request id,
   * for UM_APP_ID.
   */
  private static String[] createDirectUMCall( final String[] args ) {
    List result = new ArrayList();
    result.add( ExternalProcessUtil.findVMExecutable() );
    String[] vmArgs = ExternalProcessUtil.createVMArgs( UM_APP_ID );
    result.addAll( Arrays.asList( vmArgs ) );
    result.addAll( Arrays.asList( args ) );
    String[] cmdLine = new String[ result.size() ];
    result.toArray( cmdLine );
    TracingUtil.traceUpdateCommand( cmdLine );
    return cmdLine;
  }

  private static String determineDistFeatureVersion() {
	// we always assume the update is the same version as the currently installed product
    return getInstalledYopVersion().toString();
  }

  private static Preferences getPrefs() {
    return YimPlugin.getDefault().getPluginPreferences();
  }

  /**
   * null and "" both count as empty.
   */
  private static boolean isEmpty( final String candidate ) {
    return candidate == null || candidate.length() == 0;
  }

}
