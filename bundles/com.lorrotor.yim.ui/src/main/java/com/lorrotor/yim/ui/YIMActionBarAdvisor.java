/*
 * Builds the menu bar and cool bar of a workbench window from standard workbench actions and the
 * application's own actions, labelled with texts from UITexts. The workbench calls fillMenuBar and
 * fillCoolBar while it creates the window. fillMenuBar takes the window from the configurer and
 * passes it to the helpers, whose ActionFactory actions are bound to that window.
 */
package com.lorrotor.yim.ui;

import com.lorrotor.yim.ui.actions.RunInstallWizard;
import com.lorrotor.yim.ui.actions.SelectMedium;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;

/**
 * Fuellt die Menueleiste und die Symbolleiste.
 */
class YIMActionBarAdvisor extends ActionBarAdvisor
{
	YIMActionBarAdvisor( IActionBarConfigurer configurer )
	{
		super(configurer);
	}
	
	protected void fillMenuBar( IMenuManager menuBar )
	{
		IActionBarConfigurer abConfigurer = getActionBarConfigurer();
		IWorkbenchWindow window = abConfigurer.getWindowConfigurer().getWindow();
		
		// Menus appear from left to right in the order they are added: File, Install, Window,
		// Help.
		menuBar.add( createFileMenu(window) );
		menuBar.add( createInstallMenu() );
		menuBar.add( createWindowMenu(window) );
		menuBar.add( createHelpMenu(window) );
	}
	
	protected void fillCoolBar( ICoolBarManager coolBar )
	{
		ToolBarManager infoBar = new ToolBarManager();
		// This is a separate RunInstallWizard instance from the one createInstallMenu adds to the
		// Install menu.
		infoBar.add( new RunInstallWizard() );
		coolBar.add(infoBar);
	}
	
	private MenuManager createFileMenu( IWorkbenchWindow window )
	{
		MenuManager menu = new MenuManager( UITexts.yimActionBarAdvisor_menuFile, IWorkbenchActionConstants.M_FILE );
		// Group markers with the standard ids let contributions be inserted at FILE_START, at
		// MB_ADDITIONS or at FILE_END. Quit sits between the additions and the end marker.
		menu.add(new GroupMarker(IWorkbenchActionConstants.FILE_START));
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menu.add(ActionFactory.QUIT.create(window));
		menu.add(new GroupMarker(IWorkbenchActionConstants.FILE_END));
		return menu;
	}
	
	private MenuManager createInstallMenu()
	{
		String text = UITexts.yimActionBarAdvisor_menuInstall;
		// Unlike File and Help, this menu is created without an id, so nothing can address it by
		// id.
		final MenuManager menu = new MenuManager(text);

		menu.add( new SelectMedium());
		menu.add( new Separator() );
		menu.add( new RunInstallWizard() );
		
		return menu;
	}
	
	private MenuManager createWindowMenu( IWorkbenchWindow window )
	{
		String text = UITexts.yimActionBarAdvisor_menuWindow;
		MenuManager menu = new MenuManager(text);
		menu.add(ActionFactory.PREFERENCES.create(window));
		return menu;
	}
	
	private MenuManager createHelpMenu( IWorkbenchWindow window )
	{
		MenuManager menu = new MenuManager( UITexts.yimActionBarAdvisor_menuHelp, IWorkbenchActionConstants.M_HELP );
		menu.add(new GroupMarker(IWorkbenchActionConstants.HELP_START));
		// Placed before MB_ADDITIONS, so contributed items appear below the cheat-sheet entry and
		// above the separator and About.
		menu.add(createCheatSheetAction());
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menu.add(new Separator());
		menu.add(ActionFactory.ABOUT.create(window));
		menu.add(new GroupMarker(IWorkbenchActionConstants.HELP_END));
		return menu;
	}
	
	private OpenCheatSheetAction createCheatSheetAction()
	{
		String id = "com.lorrotor.yim.ui.cheatsheets.dontpanic";
		OpenCheatSheetAction result = new OpenCheatSheetAction( id );
		
		String imgKey = "OBJ_CHEATSHEET";
		// The image comes from UIImages under the key OBJ_CHEATSHEET, and the label from UITexts.
		result.setImageDescriptor( UIImages.getImageDescriptor( imgKey ) );
		result.setText( UITexts.yimActionBarAdvisor_openCheatSheet );
		return result;
	}
}
