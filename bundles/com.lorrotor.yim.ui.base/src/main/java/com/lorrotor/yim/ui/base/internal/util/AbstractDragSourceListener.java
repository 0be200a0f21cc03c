package com.lorrotor.yim.ui.base.internal.util;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * contains the implementation for dragging.
 * <p>
 * uses method getElements to determine the elements to drag.
 * </p>
 */
public abstract class AbstractDragSourceListener extends DragSourceAdapter {

    private final ISelectionProvider provider;

    /**
     * selProvider must not be null, because it is read on every drag start and every data request.
     */
    public AbstractDragSourceListener(final ISelectionProvider selProvider) {
        super();
        if (selProvider == null) {
            throw new NullPointerException("selProvider is null");
        }
        provider = selProvider;
    }

    /**
     * Returns an empty array rather than null when the selection is null or not structured.
     */
    public static Object[] asArray(final ISelection selection) {
        Object[] result = new Object[0];
        if (selection instanceof IStructuredSelection) {
            result = ((IStructuredSelection) selection).toArray();
        }
        return result;
    }

    @Override
    public final void dragStart(final DragSourceEvent event) {
        // The drag is cancelled unless isSelectionOk accepts the current selection.
        event.doit = isSelectionOk(this.getSelection());
    }

    @Override
    public final void dragSetData(final DragSourceEvent event) {
        // The selection is read again here rather than kept from dragStart, so the data matches
        // the selection at the time it is requested.
        Object[] elements = getElements(this.getSelection());
        event.data = DragAndDropParser.createTransferString(elements);
    }

    /**
     * 
     * @return the current selection of the selection provider.
     */
    protected final ISelection getSelection() {
        return this.provider.getSelection();
    }

    /**
     * check if the selection is ok.
     * @param selection - may be null
     * @return true if the selection is a non-empty structured selection
     */
    public boolean isSelectionOk(final ISelection selection) {
        if ((selection == null) || (selection.isEmpty()) || (!(selection instanceof IStructuredSelection))) {
            return false;
        }
        return true;
    }

    /**
     * @param selection converts the selection to an array of elements.
     * @return the Object array for the selection
     */
    protected abstract Object[] getElements(ISelection selection);

}
