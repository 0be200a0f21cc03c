/*
 * Tree entry of a ListFolder holding one control; constructing it registers it with the folder,
 * and changing its text, image or control refreshes its row.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

public class ListItem extends Item {
	private Control control = null;
	private final ListFolder parent;

	public ListItem(ListFolder parent) {
		super(parent.getClientArea(), SWT.NONE);
		this.parent = parent;
		parent.internalAdd(this);
	}

	public void setImage(Image image) {
		super.setImage(image);
		changed();
	}

	public void setText(String string) {
		super.setText(string);
		changed();
	}

	private void changed() {
		parent.internalRefresh(this);
	}

	/**
	 * The refresh lets the folder show this control when nothing is shown yet.
	 */
	public void setControl(Control control) {
		this.control = control;
		changed();
	}

	public Control getControl() {
		return control;
	}
}
