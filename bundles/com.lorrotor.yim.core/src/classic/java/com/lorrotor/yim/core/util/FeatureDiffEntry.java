package com.lorrotor.yim.core.util;

/**
 * Class modeling data of a feature that has a changed version.
 *
 */
public final class FeatureDiffEntry
{
  private String id;

  private String oldVersion;

  private String newVersion;


  public String getId ()
  {
    return id;
  }


  public String getNewVersion ()
  {
    return newVersion;
  }


  public String getOldVersion ()
  {
    return oldVersion;
  }


  void setId (String id)
  {
    this.id = id;
  }


  void setNewVersion (String version)
  {
    this.newVersion = version;
  }


  void setOldVersion (String version)
  {
    this.oldVersion = version;
  }


  /**
   * Get the information, whether old and new version are equal.
   *
   * @return boolean
   */
  boolean hasEqualVersions ()
  {
    // The identity check covers both versions being null. Otherwise the versions are equal only
    // when newVersion is non-null and equals oldVersion.
    if (oldVersion == newVersion)
    {
      return true;
    }
    if (newVersion != null && newVersion.equals (oldVersion))
    {
      return true;
    }
    return false;
  }
}
