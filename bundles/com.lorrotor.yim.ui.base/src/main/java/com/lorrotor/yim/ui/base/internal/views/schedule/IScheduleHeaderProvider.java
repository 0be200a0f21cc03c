/*
 * Lets callers supply a header control built inside a given parent composite.
 */
package com.lorrotor.yim.ui.base.internal.views.schedule;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IScheduleHeaderProvider {
    Control createHeaderLine(Composite parent);
}
