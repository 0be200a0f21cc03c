package com.lorrotor.yim.ui.internal.actions;

import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.internal.util.BrowserUtil;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.IURLEntry;

/**
 * View action that opens the description link of the selected feature.
 */
public class VisitProviderHomepageAction implements IViewActionDelegate {

    private IViewPart targetPart;
    private URL url;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // url is set by selectionChanged; a null url makes run() a no-op.
        if (url != null) {
            BrowserUtil.openLink(url.toExternalForm(), getShell());
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(
     * org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Check if the target part of the selection presents a IFeatureReference
        // object or a object adaptable to IFeatureReference and if that object actually
        // contains a url (description link).
        boolean enableAction = false;
        // Resolving the feature can throw CoreException. It is logged and the action stays
        // disabled instead of the error reaching the workbench.
        try {
            IFeatureReference featureRef = getFeatureRef(selection);
            if (featureRef != null) {
                // A NullProgressMonitor is passed because no progress is reported or cancelled for
                // this lookup.
                IFeature feature = featureRef.getFeature(new NullProgressMonitor());
                IURLEntry description = feature.getDescription();
                // A feature without a description entry, or whose entry has no URL, leaves the
                // action disabled.
                if (description != null) {
                    url = description.getURL();
                    enableAction = (url != null);
                }
            }
        } catch(CoreException cex) {
            // Logged under this UI plugin, so the failure shows up in the error log.
            YIMUI.getDefault().getLog().log(cex.getStatus());
        }
        action.setEnabled(enableAction);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        targetPart = view;
    }

  //-------- PRIVATE ----------------------------------------------------------------

    /**
     * Retrieves a feature reference from the selection based on the content type
     * of the selection:
     * <ul>
     * <li>IFeatureListEntry: retrieve the feature ref. by adapting the entry.
     * <li>IFeatureReference: return this reference
     * </ul>
     * If selection <code>null</code> or empty return <code>null</code>.
     * @return feature ref. or <code>null</code>.
     */
    private IFeatureReference getFeatureRef(ISelection selection) {
        IFeatureReference result = null;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) selection;
            // Only the first selected element is examined. A direct IFeatureReference is taken as
            // is. A feature list entry is adapted, and any other adapter result yields null.
            Object element = ssel.getFirstElement();
            if (element instanceof IFeatureReference) {
                result = (IFeatureReference) element;
            } else if (element instanceof IFeatureListEntry) {
                IFeatureListEntry entry = (IFeatureListEntry) element;
                Object adapter = entry.getAdapter(IFeatureReference.class);
                if (adapter instanceof IFeatureReference) {
                    result = (IFeatureReference) adapter;
                }
            }
        }
        return result;
    }

    /**
     * Return the shell of the current workbench window.
     * @return shell
     */
    private Shell getShell() {
        // Falls back to the active workbench window when init() has not supplied a view.
        Shell result = null;
        if (targetPart != null) {
            result = targetPart.getSite().getShell();
        } else {
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            result = window.getShell();
        }
        return result;
    }

}
