/*
 * Serves, as a service factory, a schedule header provider whose header line is a single plain
 * text label.
 */
package com.lorrotor.yim.ui.rcp.internal.services;

import com.lorrotor.yim.core.services.IServiceFactory;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.views.schedule.IScheduleHeaderProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ScheduleHeaderProvider implements IServiceFactory {

	public Object getImplementation() {
		// Each call returns a new anonymous provider; the label copies the parent's background so
		// it blends in.
		return new IScheduleHeaderProvider() {
			public Control createHeaderLine(Composite parent) {
				Label result = new Label(parent, SWT.NONE);
				result.setBackground(parent.getBackground());
				result.setText(UITexts.scheduleView_message);

				return result;
			}
		};
	}
}
