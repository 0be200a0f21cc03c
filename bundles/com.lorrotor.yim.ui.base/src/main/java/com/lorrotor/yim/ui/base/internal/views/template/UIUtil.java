package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.yim.ui.base.UIPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Different, useful, UI related methods.
 */
public class UIUtil {

	/**
	 * Replaces the background color of the given control if it equals the given color.
	 * If the control is a Composite, this is done recursively for all its children.
	 * 
	 * @param except the background color to be replaced
	 * @param replace the new background color
	 * @param widget the control to start with
	 */
	public static void replaceBackgroundColor(Color except, Color replace,
			Control widget) {
		// Color.equals compares device and RGB values, so a different Color instance with the same
		// values is replaced too.
		if (widget.getBackground().equals(except)) {
			widget.setBackground(replace);
		}
		// Children are checked even when this control's color was not replaced; recursion depth
		// equals the depth of the widget tree.
		if (widget instanceof Composite) {
			Composite comp = (Composite) widget;
			Control[] children = comp.getChildren();
			for (Control control : children) {
				replaceBackgroundColor(except, replace, control);
			}
		} 
	}

	/**
	 * Creates a separator line for the given Composite.
	 * 
	 * @param parent
	 *            the parent component
	 * @return the separator line
	 */
	public static Control createSeparatorLine(Composite parent) {
		// The label has no text, so the line shows only as its background color; its size comes
		// from the parent's layout.
		Label line = new Label(parent, SWT.NONE);
		line.setBackground(UIPlugin.getDisabledLinkFgColor());
		return line;
	}
	
	/**
	 * Disposes all components of the given Composite.
	 * 
	 * @param parent
	 *            the parent component
	 */
	public static void disposeChildren(Composite parent) {
		// getChildren returns a new array, so disposing children while looping does not skip any.
		for (Control each : parent.getChildren()) {
			each.dispose();
		}
	}
	
	/**
	 * Adds a button that calls disposeChildren on parent and then
	 * adds controls from the given IControlsCreator.
	 * @param parent parent composite
	 * @param cc IControlsCreator to be reloaded
	 * @return the button
	 */
	public static Button addReloadButton(final Composite parent, final IControlsCreator cc) {
		Button reload = new Button(parent, SWT.PUSH);
		reload.setText("Recreate controls");
		reload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The reload button is itself a child of parent and is disposed here; layout runs
				// last so the new controls get sizes.
				disposeChildren(parent);
				cc.createControls(parent);
				parent.layout();
			}
		});
		return reload;
	}
}
