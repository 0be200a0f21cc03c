/*
 * Fills a composite inside a popup with one clickable label per notification, or with a grey
 * "empty" label when setInput gets an empty array, then resizes the enclosing shell to fit.
 * setInput stores the array, disposes the old labels and repaints. Per-label fonts and the shared
 * hand cursor are freed through dispose listeners tied to the widgets that use them. A
 * primary-button mouse-up on a label calls that notification's run(), and after every repaint the
 * shell keeps its right and bottom edges in place.
 */
package com.lorrotor.yim.ui.rcp.internal.notify;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class NotificationsViewer {
    
    /**
     * Starts as an empty array, so the constructor's paintList adds no labels; it must not be
     * null, because setInput and paintList read its length.
     */
    private INotification[] notifications = new INotification[0];
    private Composite listArea;
    private Cursor handCursor;

    public NotificationsViewer(Composite parent) {
        // One hand cursor is shared by every label and freed when listArea is disposed.
        handCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
        listArea = new Composite(parent, SWT.NONE);
        disposeWith(listArea, handCursor);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Reserves at least 64 pixels of height even when there is one label or none.
        gd.minimumHeight = 64;
        listArea.setLayoutData(gd);
        GridLayoutFactory glf = GridLayoutFactory.fillDefaults();
        GridLayout gl = glf.create();
        gl.numColumns = 1;
        gl.marginLeft = 8;
        gl.marginRight = 8;
        gl.marginTop = 8;
        gl.marginBottom = 8;
        gl.horizontalSpacing = 2;
        gl.verticalSpacing = 2;
        listArea.setLayout(gl);
        // With the initial empty array this only lays out and resizes the shell; the grey empty
        // label appears only through setInput.
        paintList();
        
    }
    
    /**
     * Stores the array before the disposal check; while listArea is alive, the old labels are
     * disposed (which frees their fonts) and the list is rebuilt.
     */
    public void setInput(INotification[] notifications) {
        this.notifications = notifications;
        if (listArea.isDisposed())
            return;
        cleanList();
        if (notifications.length == 0) {
            paintEnptyList();
        } else {
            paintList();
        }
    }

    private void paintEnptyList() {
        Label empty = new Label(listArea, SWT.NONE);
        GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        gd.horizontalSpan = 2;
        gd.verticalIndent = 2;
        empty.setLayoutData(gd);
        empty.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
        empty.setText("empty");
        FontData fontData = listArea.getFont().getFontData()[0];
        // A new 11-point font with the list font's name and style; it belongs to this label and is
        // disposed with it.
        Font emptyFont = new Font(listArea.getDisplay(), fontData.getName(), 11, fontData.getStyle());
        empty.setFont(emptyFont);
        disposeWith(empty, emptyFont);
        doPositioning();
    }

    private void paintList() {
        final Color hoverColor = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
        final Color standardColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE);
        synchronized (notifications) {
            for (int i = 0; i < notifications.length; i++) {
                final INotification notification = notifications[i];
                final Label label = new Label(listArea, SWT.NONE);
                label.setCursor(handCursor);
                GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
                gd.horizontalIndent = 3;
                label.setLayoutData(gd);
                label.setForeground(standardColor);
                label.setText(notification.getName());
                label.setToolTipText(notification.getTooltip());
                FontData fontData = listArea.getFont().getFontData()[0];
                // Each label gets its own font, released by disposeWith when cleanList or the
                // shell disposes the label.
                Font labelFont = new Font(listArea.getDisplay(), fontData.getName(), 11, fontData.getStyle());
                label.setFont(labelFont);
                disposeWith(label, labelFont);
                // Entering the label turns the text black and leaving restores dark blue; both are
                // system colors, so they are not disposed here.
                MouseTrackListener mouseTrackListener = new MouseTrackListener() {
                    public void mouseHover(MouseEvent e) {}
                    public void mouseExit(MouseEvent e) {
                        label.setForeground(standardColor);
                    }
                    public void mouseEnter(MouseEvent e) {
                        label.setForeground(hoverColor);
                    }
                };
                MouseListener mouseListener = new MouseAdapter() {
                    public void mouseUp(MouseEvent e) {
                        if (e.button == 1) {
                            notification.run();
                        }
                    }
                };   
                label.addMouseTrackListener(mouseTrackListener);
                label.addMouseListener(mouseListener);
            }
        }
        doPositioning();
    }

    /**
     * Re-lays out listArea and its parent, sets the shell to its preferred size, then moves the
     * shell by the size change so its right and bottom edges stay put. Example: a 200x100 shell at
     * (500,400) that grows to 200x150 gives diffY 50 and a new location of (500,350), which keeps
     * the bottom edge at 500.
     */
    private void doPositioning() {
        listArea.layout(true);
        listArea.getParent().layout(true);
        Shell shell = listArea.getShell();
        final Point oldSize = shell.getSize();
        final Point oldLocation = shell.getLocation();
        final Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        shell.setSize(size);
        int diffX = size.x - oldSize.x;
        int diffY = size.y - oldSize.y;
        shell.setLocation(oldLocation.x - diffX, oldLocation.y - diffY);
    }

    /**
     * Ties a graphics resource's lifetime to a control: the resource is disposed when the control
     * is.
     */
    private static void disposeWith(Control control, final Resource resource) {
        control.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                resource.dispose();
            }
        });
    }

    /**
     * Disposing each child also runs its dispose listeners, which frees the fonts created for it.
     */
    private void cleanList() {
        Control[] children = listArea.getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].dispose();
        }
    }
}
