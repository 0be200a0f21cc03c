/*
 * Shows an information-only preferences page: a logo image from UIImages above a text message,
 * with the text pushed down by a gap two text lines high. The constructor removes the Restore
 * Defaults and Apply buttons because the page stores nothing.
 */
package com.lorrotor.yim.ui.internal.preferences;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public final class LorrotorPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /*========================================================================
     * Construction
     *========================================================================*/
    
    /**
     * Default constructor.
     */
    public LorrotorPreferencePage() {
        noDefaultAndApplyButton();
    }
    

    /*========================================================================
     * Public methods from PreferencePage
     *========================================================================*/

    @Override
    protected Control createContents(Composite parent) {
        Composite result = new Composite(parent, SWT.NONE);
        result.setLayout(new GridLayout(1, false));
        Label imageLabel = new Label(result, SWT.NONE);
        Image managedImage = UIImages.getImage("PREF_LOGO");
        imageLabel.setImage(managedImage);
        Label txtLabel = new Label(result, SWT.NONE);
        txtLabel.setText(UITexts.lorrotorPP_message);
        GridData gridData = new GridData();
        // The gap is measured in the label's own font, so it grows as the font grows.
        gridData.verticalIndent = computeHeight(txtLabel);
        txtLabel.setLayoutData(gridData);
        return result;
    }

    @Override
    public void init(IWorkbench workbench) {
        // nothing to do yet
    }


    /*========================================================================
     * Internal methods
     *========================================================================*/
    
    private int computeHeight(Control control) {
        // The GC is opened on the control only to read font metrics. Setting the control's font
        // first makes the metrics match the label, and the GC is disposed before returning because
        // it holds a native graphics resource.
        GC gc = new GC(control);
        gc.setFont(control.getFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        // Height of two text lines taken from the metrics; with a font 16 pixels high this gives 2
        // × 16 = 32 pixels.
        return Dialog.convertHeightInCharsToPixels(fontMetrics, 2);
    }
}
