package com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo;

import com.lorrotor.yim.provisioning.YIMProvisioning;
import com.lorrotor.yim.provisioning.mylyn.MylynProvisioningPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Class for yim provisioning to determine all dialogs that return mylyn items.
 *
 */
public class MylynRepositoryTypeInfo
{

  /**
   * Computed when the class is first loaded, so getDefault() must return the plugin instance by
   * then.
   */
  public static final String  EXT_PT_MYLYN_REP_TYPES  = MylynProvisioningPlugin.getDefault().getBundle().getSymbolicName() + ".MylynRepositoryTypes"; //$NON-NLS-1$
  public static final String  ATT_CLASS               = "class";   //$NON-NLS-1$
  private static final String ATT_ID                  = "id";   //$NON-NLS-1$
  private static final String ATT_NAME                = "name"; //$NON-NLS-1$
  private static final String ATT_ICON                = "icon"; //$NON-NLS-1$
  /**
   * Same value as IMylynRepositoryTypeDialog.REQUIRED_FEATURE.
   */
  private static final String REQUIRED_FEATURE_IDS    = "required_feature"; //$NON-NLS-1$

  /**
   * Returns an array of Extension objects that describe available extensions for yim provisioning
   * via extension point extension definition.
   */
  public static Extension[] getExtensions()
  {
    List list = new ArrayList();

    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IConfigurationElement[] config = registry.getConfigurationElementsFor(EXT_PT_MYLYN_REP_TYPES);

    for (int i = 0; i < config.length; i++) {

      try
      {
        IConfigurationElement element = config[i];
        // Each call creates a new object of the contributed class. Classes not implementing
        // IMylynRepositoryTypeDialog are dropped below without a log entry.
        Object extensionClass = element.createExecutableExtension(ATT_CLASS);

        if (extensionClass instanceof IMylynRepositoryTypeDialog)
        {
          String name = element.getAttribute(ATT_NAME);
          String id   = element.getAttribute(ATT_ID);
          String icon = element.getAttribute(ATT_ICON);
          IMylynRepositoryTypeDialog dialog = (IMylynRepositoryTypeDialog) extensionClass;

          IExtension declaringExtension = element.getDeclaringExtension();
          // The declaring extension's namespace becomes the plugin id, which is later used to find
          // the icon.
          String namespaceIdentifier = declaringExtension.getNamespaceIdentifier();

          list.add(new Extension(name, id, icon, dialog, namespaceIdentifier, readRequiredFeatureIds(element.getChildren(REQUIRED_FEATURE_IDS))));
        }


      }
      catch (CoreException cex)
      {
        // Only CoreException is caught. It skips that one element, and the loop goes on with the
        // rest.
        YIMProvisioning.log("Error while determining corresponding mylyn extensions.", cex); //$NON-NLS-1$
      }
    }

    // Every contributed name must be non-null, because compareTo on a null name throws
    // NullPointerException.
    Collections.sort(list, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        Extension e1 = (Extension)o1;
        Extension e2 = (Extension)o2;
        // String.compareTo is case-sensitive, so "Zed" sorts before "abc".
        return e1.getName().compareTo(e2.getName());
      }
    });

    return (Extension[])list.toArray(new Extension[list.size()]);
  }

  /**
   * Read out any required feature ids from an array of corresponding configuration elements.
   *
   * @param children the elements which may be empty or contain elements with names related to Mylyn query repositories,
   *        may not be null.
   * @return an array of string with all the required features, never null.
   */
  private static String[] readRequiredFeatureIds(IConfigurationElement[] children)
  {
    List<String> result = new ArrayList<String>();

    for (IConfigurationElement each : children)
    {
      String id = each.getAttribute(IMylynRepositoryTypeDialog.FEATURE_ID);
      // Missing or empty featureId values are skipped. Duplicates are kept.
      if (id != null && !"".equals(id)) //$NON-NLS-1$
      {
        result.add(id);
      }
    }

    // No children gives an empty array, never null.
    return (String[])result.toArray(new String[result.size()]);
  }
}
