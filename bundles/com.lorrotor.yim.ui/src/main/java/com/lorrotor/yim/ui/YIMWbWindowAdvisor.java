package com.lorrotor.yim.ui;

import com.lorrotor.yim.core.operation.IMediumListener;
import com.lorrotor.yim.core.operation.OperationManager;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;

/**
 * Implements the window advisor for the YIM plugin. The purposes include:
 * <ul>
 *  <li>Configuring the initial size, appearance, and presence of some features of the window
 *  <li>Configuring the initial state of the window
 * </ul>
 */
public class YIMWbWindowAdvisor 
extends WorkbenchWindowAdvisor
implements IUIPreferenceNames
{
	private IMediumListener mediumListener;

	public YIMWbWindowAdvisor(IWorkbenchWindowConfigurer configurer) 
	{
		super(configurer);
	}

	/**
	 * Creates a new action bar advisor to configure the action bars of the window.
	 */
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) 
	{
		return new YIMActionBarAdvisor(configurer);
	}


	/**
	 * Called before the workbench window is opened.
	 */
	public void preWindowOpen() 
	{
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// On the first run nothing is stored yet, and Preferences.getInt returns 0 for both
		// dimensions.
		configurer.setInitialSize(readInitialSize());
		
		configurer.setShowCoolBar(true);
		configurer.setShowProgressIndicator(true);
		configurer.setShowStatusLine(true);
		initTitleBar(configurer);
	}
	
	
	public void postWindowOpen() {
		// The cheat sheet is opened every time a window opens, not only on the first start.
		OpenCheatSheetAction coa = new OpenCheatSheetAction(YIMUI.CHEATSHEET_ID);
		coa.run();
		
		addResizeListener();
	}
	
	
	public void postWindowClose() {
		OperationManager.getInstance().removeMediumListener(mediumListener);
	}
	
	
	/**
	 * Writes an integer value into the plug-in preferences store.
	 * 
	 * @param prefKey Key of the preference
	 * @param value Value to store
	 */
	final void writePref(String prefKey, int value)
	{
		// Saving right after setting keeps the size persisted even if the application ends
		// abnormally.
		Preferences prefs = YIMUI.getDefault().getPluginPreferences();
		prefs.setValue(prefKey, value);
		YIMUI.getDefault().savePluginPreferences();		
	}
	
	
	/**
	 * Gain a reference to the title bar and initialize.
	 * 
	 * @param configurer The configurer of the window advisor.
	 */
	private void initTitleBar(IWorkbenchWindowConfigurer configurer)
	{
		final String initialTitle = YIMUI.determineNewWindowTitle();
		configurer.setTitle(initialTitle);
		
		mediumListener = new IMediumListener()
		{
			public void mediumChanged() 
			{
				Runnable op = new Runnable() {
					public void run() {
						String text = YIMUI.determineNewWindowTitle();
						// The title is that of this advisor's window, active or not.
						IWorkbenchWindow window = getWindowConfigurer().getWindow();
						Shell shell = (window == null) ? null : window.getShell();
						if (shell == null || shell.isDisposed()) {
							return;
						}
						shell.setText(text);
					}
				};
	
				// The medium listener may fire on a non-UI thread. syncExec moves the shell update
				// onto the UI thread and blocks the caller until the title is set.
				Display.getDefault().syncExec(op);
			}
			
		};
		
		OperationManager.getInstance().addMediumListener(mediumListener);
	}
	
	
	/**
	 * Implements a ControlAdapter for resizing the window.
	 */
	private void addResizeListener()
	{
		// The shell itself, as the window lets go of it before the shell's last resize.
		final Shell shell = getWindowConfigurer().getWindow().getShell();
			
		shell.addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent event)
			{
				// These keys must match the ones read in readInitialSize. Each resize event writes
				// and saves the preferences twice, once per dimension.
				writePref("WB_WINDOW_WIDTH", shell.getSize().x);
				writePref("WB_WINDOW_HEIGHT", shell.getSize().y);				
			}
		});		
	}

	/**
	 * Returns the initial size of the workbench window according to the stored/remembered values.
	 * 
	 * @return Dimension of the workbench window
	 */
	private Point readInitialSize()
	{
		// Get a reference to the plugin preferences and retrieve the values
		Preferences prefs = YIMUI.getDefault().getPluginPreferences();
		int width = prefs.getInt("WB_WINDOW_WIDTH");
		int height = prefs.getInt("WB_WINDOW_HEIGHT");
		
		return new Point(width, height);		
	}
}
