package com.lorrotor.yim.ui.rcp.internal.actions;

import com.lorrotor.yim.ui.base.internal.perspective.YIMPerspective;

import java.util.Properties;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.intro.IIntroSite;

/**
 * Perspective switcher. To be used as interface between eclipse and
 * <code>run(IIntroSite, Properties)</code> to switch perspective and close
 * intro page.
 */
public class SwitchPerspective implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(final IWorkbenchWindow workbenchWindow) {
		window = workbenchWindow;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run(final IAction action) {
		// Does nothing without a window from init, an active page and a registered perspective.
		// The action argument is never read, so a null action is accepted.
		if (window != null) {
			final IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				final IPerspectiveRegistry registry = PlatformUI.getWorkbench()
						.getPerspectiveRegistry();
				// The perspective id looked up is the fully qualified class name of
				// YIMPerspective.
				final IPerspectiveDescriptor description = registry
						.findPerspectiveWithId(YIMPerspective.class.getName());
				if (description != null) {
					page.setPerspective(description);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void selectionChanged(final IAction action,
			final ISelection selection) {
		// nothing to do
	}

	/**
	 * Run switcher. Called from intro page.
	 * 
	 * @param site
	 * @param params
	 *            unused
	 */
	public void run(final IIntroSite site, final Properties params) {
		// The intro site supplies the window, which must be set before run uses it.
		init(site.getWorkbenchWindow());
		final IAction nullAction = null;
		run(nullAction);
		// The intro is closed even when the perspective could not be switched.
		closeIntro();
	}

	/**
	 * Closes the intro part if one is open.
	 */
	private void closeIntro() {
		final IIntroManager introMan = PlatformUI.getWorkbench()
				.getIntroManager();
		final IIntroPart introPart = introMan.getIntro();
		if (introPart != null) {
			introMan.closeIntro(introPart);
		}
	}
}
