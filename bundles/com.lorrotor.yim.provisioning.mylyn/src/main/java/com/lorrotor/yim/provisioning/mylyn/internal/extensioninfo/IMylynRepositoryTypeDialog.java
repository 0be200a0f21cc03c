package com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo;

import com.lorrotor.yim.provisioning.mylyn.internal.MylynItem;
import com.lorrotor.yim.provisioning.mylyn.internal.MylynQueryDialog;

import java.io.IOException;
import java.util.Collection;

import org.eclipse.swt.widgets.Composite;

/**
 * This is the interface used to implement providing components for the
 * YIM extension point for mylyn.  Any extenders of this extension point
 * will need to implement this interface in their providing dialogs.
 *
 *
 */
public interface IMylynRepositoryTypeDialog
{
  /**
   * Must match the "required_feature" child name that MylynRepositoryTypeInfo reads. FEATURE_ID is
   * the attribute on that child that holds each id.
   */
  public static final String REQUIRED_FEATURE       = "required_feature";                                        //$NON-NLS-1$
  public static final String FEATURE_ID             = "featureId";                                               //$NON-NLS-1$
  /**
   * Ends in the same ".MylynRepositoryTypes" suffix that MylynRepositoryTypeInfo appends to the
   * bundle name. Keep the two in step.
   */
  public static final String MYLYN_EXTENSION_NAME   = "com.lorrotor.yim.provisioning.mylyn.MylynRepositoryTypes";   //$NON-NLS-1$

  /**
   * Items built from the user's input in this dialog.
   */
  public MylynItem[] getResult() throws IOException;

  public void createDialogContent(Composite parent);

  /**
   * Set the dialog that will be acting as the parent for any subsequent composites that are created.
   *
   * @param dialog the dialog that will be acting as the parent, may not be null.
   */
  public void setDialog(MylynQueryDialog dialog);

  /**
   * Get a collection of all the feature ids required for the add-on described by this class.
   *
   * @param lang the language code for which the features are required, not translatable, may be null.
   *
   * @return a collection of all the feature ids required for the add-on described by this class, never null.
   */
  public Collection<String> getRequiredFeatures(String lang);
}
