/*
 * Welcome-page entry whose link opens the inspector view in the active workbench page. The entry
 * is never marked new, and its link text and tooltip come from UITexts. The view ID is the
 * inspector class's fully qualified name, looked up by reflection once and kept in a static field
 * shared by every instance.
 */
package com.lorrotor.yim.ui.internal.views.welcome;

import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Entry for the inspector.
 * 
 */
class InspectorWelcomeEntry implements IWelcomeEntry {

    /**
     * Null until the first execute resolves the class; later calls reuse it and skip the lookup.
     */
    static Class inspectorViewClassCache;

    /**
     * {@inheritDoc}
     */
    public void execute() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        final IWorkbenchPage activePage = window.getActivePage();
        try {
            Class inspectorViewClass = inspectorViewClassCache;
            if (inspectorViewClass == null) {
                try {
                    inspectorViewClass = Class.forName("com.lorrotor.yim.ui.views.inspector.InspectorView");
                } catch (ClassNotFoundException e) {
                    // A missing class is rethrown as an unchecked Error, so it escapes the
                    // PartInitException handler below and reaches the caller.
                    throw new NoClassDefFoundError(e.getMessage());
                }
                inspectorViewClassCache = inspectorViewClass;
            }
            activePage.showView(inspectorViewClass.getName());
        } catch (final PartInitException pie) {
            // A view that fails to open is only logged with its status, and execute then returns
            // normally.
            YIMUI.getDefault().getLog().log(pie.getStatus());
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getLinkText() {
        return UITexts.welcomeStartPage_inspector;
    }

    /**
     * {@inheritDoc}
     */
    public String getLinkTooltip() {
        return UITexts.welcomeStartPage_inspectortooltip;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isNew() {
        return false;
    }

}
