/*
 * Shows one pool entry as an image label beside a wrapping link, filled from an IPoolItemInput.
 * setInput first calls clear, which detaches the previous click listener and blanks the text and
 * image, then copies text, image, tooltip and runnable from the input. A click on the link or a
 * mouse press on the image runs the runnable.
 */
package com.lorrotor.yim.ui.base;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class PoolItem extends Composite {

    private final Label imgLabel;
    private final Link link;
    /**
     * Holds the current listener so clear can detach it; null when the input had no runnable.
     */
    private MyListener listener;

    public PoolItem(final Composite parent) {

        super(parent, SWT.NONE);
        setBackground(parent.getBackground());
        // Forces children to paint with this composite's background, which is copied from the
        // parent.
        setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);

        imgLabel = new Label(this, SWT.NONE);
        imgLabel.setLayoutData(new GridData());
        link = new Link(this, SWT.WRAP);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    public void setInput(final IPoolItemInput entry) {

        clear();

        String text = entry.getText();
        // A null text leaves the empty string that clear set.
        if (text != null) {
            link.setText(text);
        }

        Image image = entry.getImage();
        imgLabel.setImage(image);

        GridData imgData = (GridData)imgLabel.getLayoutData();
        // The label's width hint follows the image, e.g. a 16-pixel-wide image gives 16; without
        // an image it shrinks to 1, and layout() applies the new hint.
        imgData.widthHint = image != null ? image.getBounds().width : 1;

        layout();

        link.setToolTipText(entry.getToolTip());
        imgLabel.setToolTipText(entry.getToolTip());

        Runnable runnable = entry.getRunnable();
        if (runnable != null) {
            listener = new MyListener(runnable);
            link.addSelectionListener(listener);
            imgLabel.addMouseListener(listener);
        }
    }

    public void clear() {

        if (listener != null) {
            link.removeSelectionListener(listener);
            imgLabel.removeMouseListener(listener);
        }

        listener = null;

        link.setText("");
        imgLabel.setImage(null);
    }

    private class MyListener extends MouseAdapter implements SelectionListener {

        private final Runnable toRun;

        private MyListener(final Runnable toRun) {
            this.toRun = toRun;
        }

        @Override
        public void widgetDefaultSelected(final SelectionEvent event) {

        }

        @Override
        public void widgetSelected(final SelectionEvent event) {
            toRun.run();
        }

        @Override
        public void mouseDown(final MouseEvent event) {
            toRun.run();
        }
    }
}
