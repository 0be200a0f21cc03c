/*
 * Base for actions started from Eclipse cheat sheets. Each subclass implements doRun, and both run
 * entry points funnel into it and pass its boolean to notifyResult, so the cheat sheet learns
 * whether the step succeeded. The protected helpers all work on the active workbench page:
 * switching perspective by id, opening a view by id, selecting a feature in the medium explorer,
 * and adding a feature to a schedule view. The last two first resolve a feature id to a reference
 * and do nothing when that lookup returns null.
 */
package com.lorrotor.yim.ui.internal.cheatactions;

import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.actions.AddToSchedule;
import com.lorrotor.yim.ui.actions.ShowInMediumExplorer;
import com.lorrotor.yim.ui.views.operations.ScheduleView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;
import org.eclipse.update.core.IFeatureReference;

abstract class AbstractCheatSheetAction extends Action implements ICheatSheetAction {

  /**
   * Returns true when the step completed; run hands this value straight to notifyResult.
   */
  protected abstract boolean doRun();
  
  public final void run() {
    boolean success = doRun();
    notifyResult( success );
  }
  
  /**
   * The cheat sheet parameters and manager are ignored, so this behaves exactly like the
   * no-argument run.
   */
  public final void run( final String[] params, final ICheatSheetManager manager ) {
    run();
  }
  
  /**
   * Runs AddToSchedule on the resolved reference and then reveals it in the given view. When the
   * id resolves to null, neither happens and the caller gets no indication.
   */
  protected final void addToSchedule( final ScheduleView schedule, final String featureId ) {
    IFeatureReference featRef = ModelUtil.getFeatureRefFromMedium( featureId );
    if( featRef != null ) {
      AddToSchedule action = new AddToSchedule( featRef );
      action.run();
      schedule.reveal( featRef );
    }
  }

  protected final IWorkbenchPage getActivePage() {
    IWorkbench workbench = PlatformUI.getWorkbench();
    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
    IWorkbenchPage page = window.getActivePage();
    return page;
  }

  protected final void revealFeatureInMedium( final String featureId ) {
    IFeatureReference featRef = ModelUtil.getFeatureRefFromMedium( featureId );
    if( featRef != null ) {
      StructuredSelection selection = new StructuredSelection( featRef );
      ShowInMediumExplorer action = new ShowInMediumExplorer();
      action.setSelection( selection );
      action.run();
    }
  }

  protected final IViewPart showView( final String viewId )
    throws PartInitException
  {
    IWorkbenchPage page = getActivePage();
    IViewPart result = page.showView( viewId );
    return result;
  }
  
  /**
   * Returns false without touching the page when the registry holds no perspective with this id.
   */
  protected final boolean showPerspective( final String id ) {
    boolean result = false;
    IWorkbench workbench = PlatformUI.getWorkbench();
    IPerspectiveRegistry reg = workbench.getPerspectiveRegistry();
    IPerspectiveDescriptor perspective = reg.findPerspectiveWithId( id );
    if( perspective != null) {
      getActivePage().setPerspective( perspective );
      result = true;
    }
    return result;
  }
}
