package com.lorrotor.yim.ui.views.search;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Represents an action as an exclusively selected check item in a menu
 * 
 */
public class ActionContributionItem extends ContributionItem {

	final Action action;
	private final boolean isDefault;

	public ActionContributionItem(Action action, boolean isDefault) {
		super();
		this.action = action;
		this.isDefault = isDefault;
		// A default item runs its action when it is built, before any menu is filled.
		if (isDefault) {
			action.run();
		}
	}

	@Override
	public void fill(final Menu menu, int index) {
		// Every item is a plain check item. The selection listener below makes the check
		// exclusive.
		final MenuItem menuItem = new MenuItem(menu, SWT.CHECK, index);
		this.action.setChecked(false);
		menuItem.setText(this.action.getText());
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Clears every item in the menu, including other contributions, so only this one
				// shows as checked.
				MenuItem[] items = menu.getItems();
				for (int i = 0; i < items.length; i++) {
					items[i].setSelection(false);
					// The menu manager keeps the contribution item as the menu item's data.
					if (items[i].getData() instanceof ActionContributionItem) {
						((ActionContributionItem) items[i].getData()).action.setChecked(false);
					}
				}
				menuItem.setSelection(true);
				// Marks the action as checked, matching the menu item.
				ActionContributionItem.this.action.setChecked(true);
				ActionContributionItem.this.action.run();
			}
		});
		menuItem.setSelection(this.isDefault);
	}

}
