/*
 * Stand-in for the maker's provisioning tooling: a "From Workspace" import whose control is a text
 * area; its text becomes the configuration.
 */
package com.lorrotor.provisioning.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import com.lorrotor.provisioning.common.ConfigurationControls;

public class TextConfigurationControls extends ConfigurationControls {

	/** kept as it is typed: the configuration is read after the dialog has closed */
	private String text = ""; //$NON-NLS-1$

	@Override
	public void createControls(Composite parent) {
		final Text area = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		area.addModifyListener(e -> text = area.getText());
	}

	@Override
	protected String getConfigString() {
		return text;
	}
}
