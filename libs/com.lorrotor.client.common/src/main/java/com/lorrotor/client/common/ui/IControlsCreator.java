package com.lorrotor.client.common.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * Creates the controls of one page.
 */
public interface IControlsCreator {

	void createControls(Composite parent);
}
