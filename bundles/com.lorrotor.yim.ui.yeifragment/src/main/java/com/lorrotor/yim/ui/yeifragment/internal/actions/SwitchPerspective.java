package com.lorrotor.yim.ui.yeifragment.internal.actions;

import java.util.Properties;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

/**
 * Simple action delegate to switch to YIM perspective.  It assumes the class
 * com.lorrotor.yim.ui.perspective.YIMPerspective exists; if not, it will throw
 * a NoClassDefFoundError. 
 */
public class SwitchPerspective
	implements
		IWorkbenchWindowActionDelegate,
		IIntroAction {

	private IWorkbenchWindow window;

	/**
	 * The constructor.
	 */
	public SwitchPerspective() {
		super();
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
		// currently do nothing
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow win) {
		this.window = win;
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		// Does nothing unless init has supplied a window and that window has an active page.
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
				// The class is looked up by name only once and then cached in the shared static
				// field. Its fully qualified name is used as the perspective id.
				Class clazz = perspectiveClass;
				if (clazz == null) {
					try {
						clazz = Class.forName("com.lorrotor.yim.ui.perspective.YIMPerspective");
					} catch (ClassNotFoundException cnfe) {
						// A missing class is rethrown as an Error, so callers that catch only
						// Exception will not stop it.
						throw new NoClassDefFoundError(cnfe.getMessage());
					}
					perspectiveClass = clazz;
				}
				IPerspectiveDescriptor desc = reg.findPerspectiveWithId(clazz.getName());
				// If no perspective is registered under that id, the page is left unchanged.
				if (desc != null) {
					page.setPerspective(desc);
				}
			}
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	static Class perspectiveClass;

	/**
	 * @see IIntroAction#run
	 */
	public void run(IIntroSite site, Properties params) {
		// Replaces any window set earlier with the intro site's window.
		init(site.getWorkbenchWindow());

		// switch to YIM perspective
		IAction action = null;
		// The action argument is never read by run, so null is passed.
		run(action);
		
		// close intro, which leaves us at the perspective
		closeIntro();
		
		// and show the cheatsheet
		showCheatsheet();

	}
	
    /**
     * Close the Intro if it's currently open.
     */
    private void closeIntro() {
        IIntroManager introMan = PlatformUI.getWorkbench().getIntroManager();
        IIntroPart introPart = introMan.getIntro();
        if (introPart != null)
        	introMan.closeIntro(introPart);
    }
	
	/**
	 * Show the Don't Panic cheat sheet
	 */
    private void showCheatsheet() {
        // open the cheat sheets view
        String csName = "com.lorrotor.yim.ui.cheatsheets.dontpanic";
        OpenCheatSheetAction oa = new OpenCheatSheetAction(csName);
        oa.run();
    }
}
