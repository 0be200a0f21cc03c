/*
 * Applies an add or remove of component ids, naming the change, with a callback for refusal.
 */
package com.lorrotor.yim.provisioning.internal.toolingpage;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public interface IComponentModifier {
  void modify(String[] requiredIUIds, String provisioningType, Shell shell, boolean install,
      IRunnableWithProgress onDeny);
}
