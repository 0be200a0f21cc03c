/*
 * Opens a plain shell holding an SWT browser that loads a given location. The two-argument form
 * picks a size and delegates to the four-argument form, which builds, centers and opens the shell.
 */
package com.lorrotor.yim.ui.base.internal.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class BrowserDialog {

    public static void openLocation(String location, Shell parent) {
        // Defaults to 400 by 400. This is replaced by three quarters of the active workbench
        // window when that window has a positive size; a 1200 by 800 window gives 900 by 600.
        int width = 400;
        int heigth = 400;

        IWorkbench workbench = PlatformUI.getWorkbench();
        if(workbench != null) {
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if(window != null) {
        Point size = window.getShell().getSize();
        if(size.x > 0 && size.y > 0) {
            width = (int) (0.75 * size.x);
            heigth = (int) (0.75 * size.y);
        }

        }
        }
        openLocation(location, parent, width, heigth);
    }

    public static void openLocation(String location, Shell parent, int width, int heigth) {

        Shell shell = new Shell(parent);
        shell.setLayout(new FillLayout());
        shell.setSize(width, heigth);

        Rectangle bounds = shell.getDisplay().getBounds();
        // Centered on the whole display, not on the parent: a 900 wide shell on a 1920 wide
        // display is placed at x 510.
        shell.setLocation((bounds.width - width) / 2, (bounds.height - heigth) / 2);

        shell.setText("Browser");

        Composite border = new Composite(shell, SWT.NONE);
        border.setLayout(new GridLayout(1, false));

        border.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        Browser browser = new Browser(border, SWT.NONE);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        browser.setLayoutData(layoutData);

        // No event loop runs here, so the method returns once the shell is open and the load has
        // started.
        shell.open();

        browser.setUrl(location);
    }

}
