package com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo;

/**
 *
 * Bean class for information about the extension point. Makes the extension point
 * configuration information public. This bean class is used by the MylynRepositoryTypeInfo class.
 *
 *
 */
public class Extension
{

  /**
   * All fields are set once in the package-private constructor, so only code in this package can
   * create instances.
   */
  private final String                      id;
  private final String                      name;
  private final String                      icon;
  private final IMylynRepositoryTypeDialog  dialog;
  /**
   * The label provider passes this id to Platform.getBundle, and the icon path is resolved against
   * that bundle.
   */
  private final String                      pluginId;
  /**
   * The array is stored as passed and returned as is by the getter. Changes made through either
   * reference are seen by both.
   */
  private final String[]                    requiredFeatureIds;

  /**
   * Constructor
   *
   * @param name name of the mylyn components extension (will be presented in the UI)
   * @param id id consisting of a unique mylyn component identification string
   * @param icon path to icon file of the mylyn component
   * @param dialog initialized dialog class of the mylyn component
   * @param pluginId the id of the plugin the extension has been created in
   * @param requiredFeatureIds ids of the features required by the extension
   */
  Extension(String name, String id, String icon, IMylynRepositoryTypeDialog dialog,
            String pluginId, String[] requiredFeatureIds)
  {
    this.name               = name;
    this.id                 = id;
    this.icon               = icon;
    // One dialog instance is kept per extension, and every caller of getDialogClass gets that same
    // instance.
    this.dialog             = dialog;
    this.pluginId           = pluginId;
    this.requiredFeatureIds = requiredFeatureIds;
  }

  /**
   * Return the instance of the repository dialog class
   *
   * @return a instance of the repository dialog class
   */
  public IMylynRepositoryTypeDialog getDialogClass()
  {
    return dialog;
  }

  /**
   * Return the unique id
   *
   * @return a unique id
   */
  public String getId()
  {
    return id;
  }

  /**
   * Return the name
   *
   * @return a name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Return the icon path
   *
   * @return the path to the icon file
   */
  public String getIcon()
  {
    return icon;
  }

  /**
   * Get the id of the plugin that contributed this extension to the mylyn dialogs extension point.
   *
   * @return The id of the plugin that contributed this extension to the mylyn dialogs extension point.
   */
  public String getPluginId()
  {
    return pluginId;
  }

  /**
   * @return an array of feature ids that are required by the extension and need to be installed first.
   */
  public String[] getRequiredFeatureIds()
  {
    return requiredFeatureIds;
  }

}
