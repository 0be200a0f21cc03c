/*
 * Builds the workbench window's File, Window and Help menus. makeActions creates the standard
 * preferences, quit, save, save-as and about actions plus the new- and open-profile actions, and
 * the workbench calls it before fillMenuBar, which places them in the menus. On macOS the quit,
 * preferences and about items and one Window separator are hidden. A Help entry opens a feedback
 * address read from the Monsoon configuration, or shows a warning when offline.
 */
package com.lorrotor.yim.ui.rcp.internal.application;

import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.internal.views.feedback.FeedbackView;
import com.lorrotor.yim.ui.rcp.internal.UIImages;

import java.net.URI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {
	private ActionFactory.IWorkbenchAction preferencesAction;
	private ActionFactory.IWorkbenchAction quitAction;
	private ActionFactory.IWorkbenchAction aboutAction;
	private Image logo;
	private ActionFactory.IWorkbenchAction saveAsAction;
	private ActionFactory.IWorkbenchAction saveAction;
	private NewProfileWorkbenchAction newProfileAction;
	private OpenProfileWorkbenchAction openProfileAction;

	public ApplicationActionBarAdvisor(final IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(final IWorkbenchWindow window) {
		// Registering hands these actions to the advisor for disposal and key binding; the two
		// profile actions are plain Actions and are not registered.
		preferencesAction = ActionFactory.PREFERENCES.create(window);
		register(preferencesAction);
		quitAction = ActionFactory.QUIT.create(window);
		register(quitAction);
		openProfileAction = new OpenProfileWorkbenchAction(window);
		newProfileAction = new NewProfileWorkbenchAction(window);
		saveAction = ActionFactory.SAVE.create(window);
		register(saveAction);
		saveAsAction = ActionFactory.SAVE_AS.create(window);
		register(saveAsAction);
		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);
	}

	@Override
	public void dispose() {
		// Disposes the logo image only if one is set and not yet disposed, and does so before the
		// base class releases the registered actions.
		if (logo != null && !logo.isDisposed()) {
			logo.dispose();
		}
		super.dispose();
	}

	@Override
	protected void fillMenuBar(final IMenuManager menuBar) {
		final MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
		final MenuManager windowMenu= new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
		final MenuManager helpMenu= new MenuManager("&Help", IWorkbenchActionConstants.M_HELP);

		// The resulting Help order is: additions group, separator, feedback entry, separator,
		// about. File holds new, open, save, save as, additions group, separator, quit.
		helpMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		helpMenu.add(new Separator());

		this.addFeedback(helpMenu);

		fileMenu.add(this.newProfileAction);
		fileMenu.add(this.openProfileAction);

		helpMenu.add(new Separator());

		fileMenu.add(this.saveAction);
		fileMenu.add(this.saveAsAction);

		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		fileMenu.add(new Separator());

		// Util.isMac is read once; the hidden items stay in their menus but are not shown.
		final boolean isMac = Util.isMac();
		final ActionContributionItem quitItem = new ActionContributionItem(quitAction);
		quitItem.setVisible(!isMac);
		fileMenu.add(quitItem);
		final Separator sep = new Separator(IWorkbenchActionConstants.MB_ADDITIONS);
		sep.setVisible(!isMac);
		windowMenu.add(sep);
		final ActionContributionItem openPreferencesItem = new ActionContributionItem(preferencesAction);
		openPreferencesItem.setVisible(!isMac);
		windowMenu.add(openPreferencesItem);
		final ActionContributionItem aboutItem = new ActionContributionItem(aboutAction);
		aboutItem.setVisible(!isMac);
		helpMenu.add(aboutItem);

        menuBar.add(fileMenu);
		menuBar.add(windowMenu);
		menuBar.add(helpMenu);
	}

	private void addFeedback(final MenuManager helpMenu){

		final Action a = new Action(){
			@Override
			public String getText(){
				// In SWT menu text a single ampersand marks a mnemonic, so the doubled one shows a
				// literal "&".
				return "Feedback && Ideas for Lorrotor";
			}

			@Override
			public ImageDescriptor getImageDescriptor() {
				return UIImages.getImageDescriptor("FEEDBACK");
			}

			@Override
			public void run(){
				URI feedbackURI;
				try{
				feedbackURI = getFeedbackURI();
				}catch(final OfflineException e){
					// When the configuration cannot be fetched offline, a warning is shown on the
					// active window's shell and no browser is opened.
					MessageDialog.openWarning(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							"Failed to open feedback browser",
							"You appear to be offline. Please check your internet connection and try again.");
					return;
				}
				FeedbackView.openExternal(feedbackURI.toString(), PlatformUI.getWorkbench());
			}
		};
		helpMenu.add(a);
	}

	/**
	 * Reads the feedback address from the configuration of the operation manager's Monsoon
	 * instance; an OfflineException thrown while fetching it reaches the caller.
	 */
	private URI getFeedbackURI() throws OfflineException{
		URI result = null;

		final IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();

		result = monsoon.getConfiguration().getFeedbackURI();

		return result;
	}

	/**
	 * Static shortcut to the same platform check that fillMenuBar uses.
	 */
	public static final boolean isMac(){
		return Util.isMac();
	}
}
