/*
 * Adds a flat toolbar button with the workbench help icon. Pressing it opens a small, resizable,
 * closable shell with an embedded browser that loads the help page whose URI the IMonsoon service
 * returns for the given help id. Each press creates a new shell, which disposes itself when it
 * loses focus.
 */
package com.lorrotor.yim.ui.base;

import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

public class YIMHelp
{
  private final IMonsoon monsoon;

  public YIMHelp(IMonsoon monsoon)
  {
    this.monsoon = monsoon;
  }

  public Control addHelpButton(Composite parent, final String helpId)
  {
    ToolBar result = new ToolBar( parent, SWT.FLAT);
    final ToolItem item = new ToolItem( result, SWT.FLAT);
    item.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_LCL_LINKTO_HELP"));
    item.setToolTipText("Learn more about this");
    item.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        final Shell help = new Shell(parent.getShell(), SWT.CLOSE | SWT.RESIZE);
        help.setLayout(new FillLayout());
        final Browser b = new Browser(help, SWT.NONE);
        try
        {
          // If getHelpURI throws OfflineException, the browser shows a fixed offline message
          // instead of a page, and the shell still opens.
          String url = monsoon.getHelpURI(helpId).toString();
          b.setText("Loading..");
          b.setUrl(url);
        }
        catch(OfflineException oe)
        {
          b.setText("Help not available in offline mode.");
        }
        // Maps the toolbar's local pixel (1,1) to screen coordinates and places the popup 50 px to
        // the left and 25 px below it. For a toolbar at screen (400,300), p is (401,301) and the
        // shell opens at (351,326).
        Point p = result.toDisplay(new Point(1, 1));
        help.setLocation(new Point(p.x - 50, p.y + 25));
        help.setSize(350, 250);
        help.open();
        help.setFocus();
        help.addFocusListener(new FocusAdapter() {

          @Override
          public void focusLost(FocusEvent event)
          {
            help.dispose();
          }
        });
      }
    });
    return result;
  }

}
