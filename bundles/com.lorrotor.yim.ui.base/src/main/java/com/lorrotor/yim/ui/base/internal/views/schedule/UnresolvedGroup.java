/*
 * Names a DependenciesGroup "Unresolved components" and passes the given components straight to
 * the DependenciesGroup constructor.
 */
package com.lorrotor.yim.ui.base.internal.views.schedule;

import com.lorrotor.model.IMonsoonComponent;

import java.util.Collection;

public class UnresolvedGroup extends DependenciesGroup {
  public UnresolvedGroup(Collection<IMonsoonComponent> items) {
    super(items);
  }

  @Override
  public String getName() {
    return "Unresolved components";
  }
}
