package com.lorrotor.yim.ui.internal.actions;

import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.core.model.ILorrotorMetaData;
import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.internal.util.BrowserUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.update.core.IFeatureReference;

/**
 * View action that opens the feature documentation of the selected feature.
 */
public class ShowFeaturedocAction implements IViewActionDelegate {
    private IViewPart targetPart;
    private ILorrotorMetaData[] tocs;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // One table of contents opens directly. Several open a chooser. None does nothing.
        if (tocs.length == 1) {
            ILorrotorMetaData data = tocs[0];
            BrowserUtil.openLink(createUrl(data), getShell());
       } else if (tocs.length > 1) {
            openSelectionDialog();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(
     * org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Check if the target part of the selection presents a IFeatureReference
        // object or a object adaptable to IFeatureReference and if the meta data
        // information contains a featureDocs entry with a table of contents (toc).
        // If we have a featureref and a toc with a valid url, enable the action.
        boolean enableAction = false;
        IFeatureReference featureRef = getFeatureRef(selection);
        if (featureRef != null) {
            // The metadata is reached by adapting the feature reference; any other adapter result
            // leaves the action disabled.
            Object adapter = featureRef.getAdapter(ILorrotorMetaData.class);
            if (adapter instanceof ILorrotorMetaData) {
                ILorrotorMetaData metaData = (ILorrotorMetaData) adapter;
                ILorrotorMetaData[] doc = metaData.getNodes("featureDocs");
                if (doc.length > 0) {
                    // Only the first featureDocs node is consulted; its toc children become the
                    // entries offered by run().
                    tocs = doc[0].getNodes("toc");
                    // The action is enabled when at least one toc has a non-blank wikiUrl.
                    enableAction = containsValidUrl();
                }
            }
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

    private boolean containsValidUrl() {
        boolean result = false;
        String url;
        // Stops at the first toc with a non-blank wikiUrl. An empty array yields false.
        for(int i = 0; !result && i < tocs.length; ++i) {
            url = tocs[i].getAttribute("wikiUrl");
            result = (url != null) && (url.trim().length() > 0);
        }
        return result;
    }

    /**
     * Called only when there are at least two tocs, so tocs[0] below always exists.
     */
    private void openSelectionDialog() {
        ListDialog dlg = new ListDialog(getShell());
        FeaturedocCP contentProvider = new FeaturedocCP();
        dlg.setInput(tocs);
        dlg.setContentProvider(contentProvider);
        dlg.setLabelProvider(new FeaturedocLP());
        dlg.setTitle(UITexts.showFeaturedocAction_dialogTitle);
        dlg.setMessage(UITexts.showFeaturedocAction_dialogMessage);
        dlg.setWidthInChars(20);
        dlg.setHeightInChars(5);
        dlg.setHelpAvailable(false);
        dlg.setBlockOnOpen(true);
        // The first toc is preselected so confirming right away opens it.
        dlg.setInitialSelections(new Object[]{tocs[0]});
        dlg.open();

        // getResult() is null when the dialog is cancelled. Only the first chosen entry is opened.
        Object[] result = dlg.getResult();
        if (result != null && result.length > 0 && (result[0] instanceof ILorrotorMetaData)) {
            ILorrotorMetaData data = (ILorrotorMetaData) result[0];
            String url = createUrl(data);
            // Guards against opening a blank link, even though the base URL is always prepended.
            if (url != null && url.trim().length() > 0) {
                BrowserUtil.openLink(url, getShell());
            }
        }
    }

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

    private String createUrl(ILorrotorMetaData data) {
        // wikiUrl is appended to the feature-docs base URL. For example, base "B/" and wikiUrl "x"
        // give "B/x". String.valueOf turns a null base into the text "null" instead of throwing.
        return new StringBuffer(String.valueOf(NetworkManager.getFeatureDocsBaseURL())).
                   append(data.getAttribute("wikiUrl")).toString();
    }


}
