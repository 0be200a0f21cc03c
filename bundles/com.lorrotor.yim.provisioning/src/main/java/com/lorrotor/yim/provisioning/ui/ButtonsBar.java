/*
 * Vertical strip of push buttons. Each create method builds a Button in a one-column, margin-free
 * grid and attaches the caller's listener. The edit, remove and import variants also set an icon.
 * Icons fetched through getImage are tracked in disposables, and dispose handles those entries
 * before disposing the composite itself.
 */
package com.lorrotor.yim.provisioning.ui;

import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.uilib.dispose.ResourceDisposable;
import com.lorrotor.yim.ui.base.UIImages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ButtonsBar extends Composite {

	/**
	 * Style bits passed unchanged to every Button built by createButton.
	 */
	private final int buttonStyle;

	/**
	 * Gets one entry per icon fetch, so calling createEditButton twice registers two entries for
	 * the same key.
	 */
	private Disposables disposables = new Disposables();

	public ButtonsBar(Composite parent, int buttonStyle) {
		super(parent, SWT.NONE);
		this.buttonStyle = buttonStyle;
		GridLayoutFactory.fillDefaults().applyTo(this);
	}

	public Button createEditButton(SelectionListener listener) {
		Button result = createButton("Edit", listener);
		decorateEditButton(result);
		return result;
	}

	public Button createRemoveButton(SelectionListener listener) {
		Button result = createButton("Remove", listener);
		decorateRemoveButton(result);
		return result;
	}

	public Button createImportButton(SelectionListener listener) {
		Button result = createButton("From Workspace", listener);
		decorateImportButton(result);
		return result;
	}

	public Button createCustomButton(String text, SelectionListener listener) {
		Button result = createButton(text, listener);
		return result;
	}

	private Button createButton(String text, SelectionListener listener) {
		Button result = new Button(this, buttonStyle);
		// FILL horizontally makes every button as wide as the column, which is set by the widest
		// one. BEGINNING keeps each button at its natural height instead of stretching it.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(result);
		result.setText(text);
		result.addSelectionListener(listener);
		return result;
	}

	@Override
	public void dispose() {
		// Done before super.dispose, which disposes the child buttons, so the registered image
		// entries are handled while the buttons showing those images still exist.
		disposables.dispose();
		super.dispose();
	}

	private final void decorateRemoveButton(Button removeBtn) {
		removeBtn.setImage(getImage("SCHEDULE_CONFIRMREMOVE"));
	}

	private final void decorateEditButton(Button editBtn) {
		editBtn.setImage(getImage("OBJ_EDIT"));
	}

	private final void decorateImportButton(Button importBtn) {
		importBtn.setImage(getImage("OBJ_FROM_WORKSPACE"));
	}

	/**
	 * Looks the icon up by key and registers it with this bar's disposables, tying its handling to
	 * the bar's dispose call.
	 */
	private Image getImage(String key) {
		Image image = UIImages.getImage(key);
		disposables.add(new ResourceDisposable(image));
		return image;
	}

}
