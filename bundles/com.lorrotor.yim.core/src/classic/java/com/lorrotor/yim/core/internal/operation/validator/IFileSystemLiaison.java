/*
 * Abstracts the path queries that DistributionMediumValidator makes, so the validator works with
 * any implementation, such as JavaIOFileSystemLiaison.
 */
package com.lorrotor.yim.core.internal.operation.validator;

import org.eclipse.core.runtime.IPath;

/**
 * Determines the characteristics of a path.
 */
public interface IFileSystemLiaison {
  boolean exists( IPath path );
  boolean isDirectory( IPath path );
  String getPlatform();
  boolean containsChildStartingWith( IPath path, String prefix );
}
