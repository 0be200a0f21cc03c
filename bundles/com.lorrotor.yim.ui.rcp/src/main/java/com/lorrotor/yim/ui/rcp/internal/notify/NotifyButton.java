/*
 * Builds a three-part image button (a left cap, a stretched middle holding a text label, and a
 * right cap) and reports clicks to registered INotifyButtonListener objects. A press on any part
 * swaps in the pressed images. The release restores the resting images and fires the listeners
 * only if the pointer is still within the button's bounds. Listener exceptions are logged so that
 * one failure does not stop the rest, and the hand cursor and text font are disposed together with
 * the outer composite.
 */
package com.lorrotor.yim.ui.rcp.internal.notify;

import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.rcp.internal.UIImages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

class NotifyButton {

    /**
     * Holds INotifyButtonListener objects in registration order; duplicates are kept and are
     * called once per registration.
     */
    private List listeners = new ArrayList();
    private Label text;
    private Label left;
    private Composite middle;
    private Label right;
    private Composite buttonComp;
    private Cursor handCursor;

    public NotifyButton(Composite parent) {
        handCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
        buttonComp = new Composite(parent, SWT.NONE);
        buttonComp.setCursor(handCursor);
        GridLayoutFactory glf = GridLayoutFactory.fillDefaults();
        GridLayout gl = glf.create();
        // Three columns with no spacing, so the left cap, the middle and the right cap sit flush.
        gl.numColumns = 3;
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        buttonComp.setLayout(gl);
        
        left = new Label(buttonComp, SWT.NONE);
        middle = new Composite(buttonComp, SWT.NONE);
        GridData middleGD = new GridData(GridData.FILL_BOTH);
        // The middle is 18 pixels high and takes the spare width and height.
        middleGD.heightHint = 18;
        middle.setLayoutData(middleGD);
        GridLayout middlelayout = GridLayoutFactory.fillDefaults().create();
        middlelayout.horizontalSpacing = 0;
        middlelayout.verticalSpacing = 0;
        middle.setLayout(middlelayout);
        text = new Label(middle, SWT.NONE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        text.setText("");
        FontData fontData = text.getFont().getFontData()[0];
        // A 10-point copy of the label font; it and the hand cursor are freed when buttonComp is
        // disposed.
        final Font textFont = new Font(parent.getDisplay(), fontData.getName(), 10, fontData.getStyle());
        text.setFont(textFont);
        buttonComp.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                handCursor.dispose();
                textFont.dispose();
            }
        });
        right = new Label(buttonComp, SWT.NONE);

        // Sets the resting images and white text before any press.
        setInactive();
        // Mouse events go to the control under the pointer, so each part gets its own listener;
        // text sits inside middle and is registered too.
        addMouseListener(left);
        addMouseListener(middle);
        addMouseListener(right);
        addMouseListener(text);
    }

    public void setLayoutData(Object layoutData) {
        buttonComp.setLayoutData(layoutData);
    }
    
    public void addButtonListener(INotifyButtonListener listener) {
        listeners.add(listener);
    }

    public void removeButtonListener(INotifyButtonListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each control gets its own down flag, so a release fires only after a press on that same
     * control. The release point is mapped into buttonComp coordinates, and listeners fire only if
     * it lies within 0..size inclusive: for an 80x18 button, a release at (85,5) misses and
     * nothing fires. The resting images come back on every release.
     */
    private void addMouseListener(final Control control) {
        control.addMouseListener(new MouseAdapter() {
            boolean down = false;
            public void mouseDown(MouseEvent me) {
                down = true;
                setActive();
            }
            public void mouseUp(MouseEvent me) {
                if (down) {
                    Point playground = getSize();
                    Point buttonMaxLoc = buttonComp.toControl(control.toDisplay(me.x, me.y));
                    if (buttonMaxLoc.x <= playground.x && buttonMaxLoc.y <= playground.y && buttonMaxLoc.x >= 0 && buttonMaxLoc.y >= 0) {
                        notifyListeners();
                    }
                    down = false;
                }
                setInactive();
            }
        });
    }
    
    public void setText(String string) {
        text.setText(string);
    }

    public void setTooltip(String string) {
        text.setToolTipText(string);
    }
    
    public Point getSize() {
        return buttonComp.getSize();
    }

    /**
     * Each listener runs in turn; an exception is logged with an empty message, and the remaining
     * listeners still run.
     */
    private void notifyListeners() {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            INotifyButtonListener fbl = (INotifyButtonListener) iter.next();
            try {
                fbl.clicked();
            } catch (Exception ex) {
                YimPlugin.log("", ex);
            }
        }
    }

    /**
     * Does nothing once buttonComp is gone; setActive does not change the text color, so the text
     * stays white while pressed.
     */
    private void setInactive() {
        if (buttonComp == null || buttonComp.isDisposed())
            return;
        left.setImage(UIImages.getImage(IImageNames.BUTTON_EL));
        middle.setBackgroundImage(UIImages.getImage(IImageNames.BUTTON_EM));
        right.setImage(UIImages.getImage(IImageNames.BUTTON_ER));
        text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    }

    private void setActive() {
        if (buttonComp == null || buttonComp.isDisposed())
            return;
        left.setImage(UIImages.getImage(IImageNames.BUTTON_DL));
        middle.setBackgroundImage(UIImages.getImage(IImageNames.BUTTON_DM));
        right.setImage(UIImages.getImage(IImageNames.BUTTON_DR));
    }

}
