/*
 * Answers IFileSystemLiaison queries with java.io.File. On Windows, existence is instead tested by
 * running "cmd.exe /c dir" on the quoted absolute path through ExternalProcessUtil, and a status
 * code of 0 means present. The platform string comes from MediumReader.
 */
package com.lorrotor.yim.core.internal.operation.validator;

import com.lorrotor.yim.core.operation.job.externalprocess.ExternalProcessUtil;
import com.lorrotor.yim.core.util.MediumReader;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Uses java.io for examining the file system.
 */
public class JavaIOFileSystemLiaison implements IFileSystemLiaison {

  public boolean exists( final IPath path ) {
    File file = path.toFile();
    // Chooses the existence test by the running OS: dir on Windows, File.exists elsewhere.
    boolean onWindows = Platform.OS_WIN32.equals( Platform.getOS() );
    return onWindows ? fileExistsWindows( file ) : file.exists();
  }

  public boolean isDirectory( final IPath path ) {
    return new File( path.toOSString() ).isDirectory();
  }

  public String getPlatform() {
    return MediumReader.getPlatformString();
  }

  public boolean containsChildStartingWith( final IPath path, final String prefix ) {
    boolean result = false;
    // listFiles returns null when the path is not a directory or cannot be read, and that case
    // yields false.
    File[] children = new File( path.toOSString() ).listFiles();
    if( children != null ) {
      int i = 0;
      // Stops at the first child whose name starts with the prefix.
      while( !result && i < children.length ) {
        result = children[ i ].getName().startsWith( prefix );
        i++;
      }
    }
    return result;
  }

  /**
   * Checks existence by running the shell's <code>dir</code> command
   * on the path.
   */
  private boolean fileExistsWindows( final File file ) {
    boolean result = false;
    String absolutePath = file.getAbsolutePath();
    // The path is wrapped in double quotes for the shell, so an empty path or one that already
    // contains a quote is reported as missing without running the command.
    if( absolutePath.length() > 0 && absolutePath.indexOf( '"' ) == -1 ) {
      String quotedPath = "\"" + absolutePath + "\"";
      String[] args = new String[] { "cmd.exe", "/c", "dir", quotedPath };
      File currWorkDir = null;
      IStatus status = ExternalProcessUtil.execute( args, currWorkDir );
      result = status.getCode() == 0;
    }
    return result;
  }
}
