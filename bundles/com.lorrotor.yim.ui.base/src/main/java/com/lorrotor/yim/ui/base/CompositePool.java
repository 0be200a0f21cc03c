/*
 * Keeps a growing set of child composites that are hidden and reused, never disposed. clear hides
 * and excludes every entry and resets the count; each later getPoolItem shows the next stored
 * entry, or calls createPoolEntry once all stored entries are in use. With 3 stored and 2 needed,
 * entries 0 and 1 come back and entry 2 stays hidden.
 */
package com.lorrotor.yim.ui.base;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class CompositePool<T extends Composite> extends Composite {

    private final List<T> fieldPool = new ArrayList<T>();
    private final boolean alsoHideParent;
    private final Composite myParent;

    /**
     * Number of entries handed out since the last clear; entries at this index and above are
     * hidden.
     */
    private int usedEntryFields;

    protected CompositePool(final Composite parent,  final boolean alsoHideParent) {

        super(parent, SWT.NONE);
        this.myParent = parent;
        this.alsoHideParent = alsoHideParent;
        setLayout(new GridLayout(1, false));
        setBackground(parent.getBackground());
    }

    protected abstract T createPoolEntry();

    public void clear() {

        usedEntryFields = 0;

        for (T field : fieldPool) {

            GridData gridData = (GridData)field.getLayoutData();
            gridData.exclude = true;
            field.setVisible(false);
        }

        setVisible(false);
    }

    public T getPoolItem() {

        T result;

        if (usedEntryFields < fieldPool.size()) {
            result = fieldPool.get(usedEntryFields);
            GridData gridData = (GridData)result.getLayoutData();
            gridData.exclude = false;
            usedEntryFields++;
        } else {
            result = createPoolEntry();
            // Sets GridData on every new entry, which the casts in clear and getPoolItem rely on.
            result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            fieldPool.add(result);
            usedEntryFields++;
        }

        result.setVisible(true);
        setVisible(true);

        return result;
    }

    @Override
    public void setVisible(final boolean visible) {
        if(alsoHideParent) {
            myParent.setVisible(visible);
        }
        super.setVisible(visible);
    }
}
