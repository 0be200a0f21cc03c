/*
 * Shows a profile customization's configurations as text in one read-only, bordered, wrapping,
 * scrollable text area that fills a single-column grid.
 */
package com.lorrotor.yim.ui.base.internal.views;

import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.yim.ui.base.internal.views.schedule.ProfileCustomization;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SimpleProvisioningViewer extends ProvisioningViewer
{
	
	private final Text textArea;
	
	public SimpleProvisioningViewer(Composite parent)
	{
		super(parent);
		setLayout(new GridLayout(1, false));
		int textStyle = SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL;	
		textArea = new Text(this, textStyle);
		textArea.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL|GridData.FILL_BOTH));
		textArea.setEditable(false);
	}
	

	@Override
	public void setInput(ProfileCustomization keyValue) {
		// Each configuration becomes its id line, then its content, then a blank line. The result
		// replaces the previous text, so an empty list leaves the area blank.
		StringBuilder res = new StringBuilder();
		List<ILorrotorProfileConfiguration> configurations = keyValue.getConfiguration();
		for (ILorrotorProfileConfiguration configuration : configurations) {
			res.append("Configuration: " + configuration.getId());
			res.append("\n");
			res.append(configuration.getConfiguration());
			res.append("\n");
			res.append("\n");
		}
		textArea.setText(res.toString());
	}
}
