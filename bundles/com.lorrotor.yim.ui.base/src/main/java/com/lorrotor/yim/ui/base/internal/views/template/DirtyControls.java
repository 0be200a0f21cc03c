/*
 * Shows the install state's dirty status as a single label. The constructor registers a listener
 * on the InstallState that calls setDirty or saved, and dispose removes that listener again. Text
 * and colour calls do nothing until createControls has made the label, but the dirty flag is
 * always updated. Unsaved changes appear as "(unsaved)" in dark red, and after saving the saved
 * message appears in dark grey.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.uilib.dispose.IDisposable;
import com.lorrotor.yim.ui.base.templates.IDirtyStateListener;
import com.lorrotor.yim.ui.base.templates.InstallState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class DirtyControls implements IControlsCreator, IDisposable {

	private Label dirtyState;
	private boolean dirty = false;

	private final Disposables disposables = new Disposables();
	private Color FG_COLOR_UNSAFE;
	private Color FG_COLOR_RESTART;

	// text shown after saving; can be replaced via setSavedMessages
	private String savedText = "(Restart required)";
	private String savedTooltip = "Restart your profile to apply changes to your running installation/workspace.";

	public DirtyControls(InstallState state) {
		IDirtyStateListener listener = new IDirtyStateListener() {

			public void notifyDirty() {
				DirtyControls.this.setDirty();
			}

			public void notifySaved() {
				DirtyControls.this.saved();
			}
		};

		state.addDirtyListener(listener);
		this.disposables.add(new IDisposable() {

			public void dispose() {
				state.removeDirtyListener(listener);
			}
		});
	}

	private void setColor(Color color) {
		if ((this.dirtyState == null) || (this.dirtyState.isDisposed())) {
			return;
		}
		this.dirtyState.setForeground(color);
	}

	// IControlsCreator methods:

	public void createControls(final Composite parent) {
		initColors(parent.getDisplay());

		parent.setLayout(new FillLayout());
		this.dirtyState = new Label(parent, SWT.NONE);
		this.dirtyState.setText("");
	}

	private void initColors(Display display) {
		// System colours belong to the display, so this class never disposes them.
		this.FG_COLOR_UNSAFE = display.getSystemColor(SWT.COLOR_DARK_RED);
		this.FG_COLOR_RESTART = display.getSystemColor(SWT.COLOR_DARK_GRAY);
	}

	public boolean getDirty() {
		return this.dirty;
	}

	private void setDirtyTxt(String newVal, String toolTip) {
		if ((this.dirtyState == null) || (this.dirtyState.isDisposed())) {
			return;
		}
		// Returning early when the text has not changed avoids setting the tooltip and laying out
		// again.
		if (newVal.equals(this.dirtyState.getText())) {
			return;
		}
		this.dirtyState.setText(newVal);

		this.dirtyState.setToolTipText(toolTip);

		// Lays out the label's grandparent so the container can follow the label's new text size.
		this.dirtyState.getParent().getParent().layout();
	}

	public void saved() {
		this.dirty = false;
		setDirtyTxt(this.savedText, this.savedTooltip);
		setColor(this.FG_COLOR_RESTART);
	}

	public Label getDirtyLabel() {
		return this.dirtyState;
	}

	public void dispose() {
		this.disposables.dispose();
	}

	// text and tooltip to display once saved

	public void setSavedMessages(String text, String tooltip) {
		this.savedText = text;
		this.savedTooltip = tooltip;
	}

	public void setDirty() {
		this.dirty = true;
		setDirtyTxt("(unsaved)", "The changes to the installation are not saved yet.");
		setColor(this.FG_COLOR_UNSAFE);
	}

	/**
	 * Resets the flag and empties the text, but leaves the label's current foreground colour
	 * unchanged.
	 */
	public void clear() {
		this.dirty = false;
		setDirtyTxt("", "");
	}
}
