package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.model.ILorrotorProfile;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Groups form a tree through getGroups and getParent. Group itself is always a root with no
 * children.
 */
public interface IGroup extends IAdaptable {

  /**
   * Get the group's name.
   *
   * @return group name
   */
  String getName();

  /**
   * Get the group's custom ID.
   *
   * @return custom ID
   */
  String getId();

  String getDescription();

  /**
   * Child groups. Group returns an empty array.
   */
  IGroup[] getGroups();

  /**
   * Get the group's scenarios.
   *
   * @return the scenarios contained within this group, or an empty array
   *         (never <code>null</code>)
   */
  ILorrotorProfile[] getProfiles();

  /**
   * Get the group's parent or null
   *
   * @return this group's parent or null
   */
  IGroup getParent();
}
