/*
 * Builds each keyed page lazily in its own child composite, then shows one page at a time through
 * a stack layout.
 */
package com.lorrotor.client.common.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows one of several pages, each created by its creator the first time it is shown.
 */
public class StackComposite extends Composite {

	private final Map<String, IControlsCreator> creators;
	/**
	 * Pages already created, by key; each page is built once and reused on later shows.
	 */
	private final Map<String, Composite> pages = new HashMap<String, Composite>();
	private final StackLayout layout = new StackLayout();

	public StackComposite(Composite parent, int style, Map<String, IControlsCreator> creators) {
		super(parent, style);
		this.creators = creators;
		setLayout(layout);
	}

	public void show(String key) {
		Composite page = pages.get(key);
		if (page == null) {
			page = new Composite(this, SWT.NONE);
			// For a key with no creator, get returns null and this throws NullPointerException.
			creators.get(key).createControls(page);
			pages.put(key, page);
		}
		layout.topControl = page;
		// The new top control only becomes visible after the layout runs again.
		layout();
	}
}
