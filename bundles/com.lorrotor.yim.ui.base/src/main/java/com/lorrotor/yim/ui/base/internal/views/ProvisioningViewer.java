/*
 * Abstract composite base for panels that display a ProfileCustomization; subclasses build their
 * widgets and implement setInput.
 */
package com.lorrotor.yim.ui.base.internal.views;

import com.lorrotor.yim.ui.base.internal.views.schedule.ProfileCustomization;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class ProvisioningViewer extends Composite 
{
	public ProvisioningViewer(Composite parent) {
		super(parent, SWT.NONE);
	}
	
	public abstract void setInput(ProfileCustomization keyValue);
}
