/*
 * Static helpers that build common SWT widgets with grid layout data already attached, and look up
 * display colors. The colors come from getSystemColor, so they belong to the display and callers
 * must not dispose them.
 */
package com.lorrotor.yim.provisioning.ui;

import com.lorrotor.yim.ui.base.UIPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class UIFactory {
	
	public static Control createSeparatorLine(Composite parent) {
		Label result = new Label(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// With FILL_HORIZONTAL and a one-pixel height hint, the label's background color draws a
		// thin, full-width line.
		gridData.heightHint = 1;
		result.setLayoutData(gridData);
		result.setBackground(UIPlugin.getDisabledLinkFgColor());
		return result;
	}

	public static Label createLabel(Composite parent, String text) {
		Label result = new Label(parent, SWT.NONE);
		result.setText(text);
		return result;
	}

	public static Text createTextArea(Composite parent) {
		int style = SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL;
		Text result = new Text(parent, style);
		// FILL_BOTH lets the area grow in both directions, unlike createText, which fills only
		// horizontally.
		result.setLayoutData(new GridData(GridData.FILL_BOTH));
		return result;
	}
	
	public static Text createText(Composite parent) {
		Text result = new Text(parent, SWT.BORDER);
		result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return result;
	}
	
	public static Color getDisabledTextColor(Composite parent) {
		// Returns system white, not grey. PreviewTable uses it as the background of its read-only
		// preview.
		return parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
	}
	
	
	public static Color getErrorTextColor(Composite parent) {
		return parent.getDisplay().getSystemColor(SWT.COLOR_RED);
	}

}
