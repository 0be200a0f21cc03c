/*
 * Opens the workbench preference dialog on a single page, given by its id, parented on the shell
 * passed in.
 */
package com.lorrotor.yim.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class OpenPreferencePage extends Action{
	
	private final Shell shell;
	private final String pageId;
	
	public OpenPreferencePage(final Shell shell, final String pageId){
		this.shell = shell;
		this.pageId = pageId;
	}

	public void run() {
		PreferenceDialog dialog = createDialog();
		dialog.open();
	}
	
	private PreferenceDialog createDialog(){
		// show only the requested page
		String[] displayedPages = new String[]{ pageId };
		// Passing null data means the page is given no data object when it opens.
		Object data = null; 
		PreferenceDialog dialog = 
			PreferencesUtil.createPreferenceDialogOn(shell, pageId, displayedPages, data);
		return dialog;
	}
}
