package com.lorrotor.launcher.ui;

import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A progress bar with its task name, for the launcher's pages.
 */
public class ProgressComposite extends ProgressMonitorPart {

	public ProgressComposite(Composite parent, int style) {
		super(parent, new GridLayout(), false);
	}
}
