package com.lorrotor.yim.ui.internal.util;

import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * The ViewerDragSourceListener is responsible to create the data which should be
 * send during a drag and drop operation.
 * <p>
 * The ViewerDragSourceListener uses the ISelectionProvider and the
 * DragAndDropParser to handle the selection and the creation of the drag
 * source string.
 * 
 * 
 */
public class ViewerDragSourceListener extends DragSourceAdapter {
    /**
     * The selection is read from the provider at every event and never cached.
     */
    private final ISelectionProvider provider;

    /**
     * Creates a new ViewerDragSourceListener.
     * @param selProvider The ISelectionProvider which provides the selection data
     */
    public ViewerDragSourceListener(ISelectionProvider selProvider) {
        super();
        if (selProvider == null) {
            // A null provider fails here at construction rather than on the first drag.
            throw new NullPointerException("selProvider is null"); //$NON-NLS-1$
        }
        this.provider = selProvider;
    }

    /**
     * Handle the start of the drag operation, for example like checking the selection.
     * 
     * @param event
     *            The DragSourceEvent
     */
    public void dragStart(DragSourceEvent event) {
        // The drag starts only when isSelectionOk() accepts the current selection.
        event.doit = isSelectionOk();
    }
    
    /**
     * Creates the string representation for the data which should be transfered
     * between drag and drop sender and receiver site.
     * 
     * @param event
     *            The DragSourceEvent where the data should be defined
     */
    public void dragSetData(final DragSourceEvent event) {
        try {
            ISelection selection = getSelection();
            event.data = DragAndDropParser.createTransferString(selection);
        } catch (CoreException cEx) {
            YIMUI.log(cEx.getMessage(), cEx);
            // On a CoreException the error is logged and a single space is sent, so event.data is
            // never left unset.
            event.data = " "; //$NON-NLS-1$
        }
    }
    
    /**
     * Checks if the required DND conditions are going to be meet. Overwrite this
     * method if the conditions differ from this default behavior.
     * 
     * @return The evaluation of the condition
     */
    protected boolean isSelectionOk() {
        // Only a non-empty IStructuredSelection can be dragged; null, empty and other selection
        // types are refused.
        ISelection selection = getSelection();
        if (selection == null || selection.isEmpty()) {
            return false;
        } else if (selection instanceof IStructuredSelection){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns the current selection.
     * 
     * @return The current selection
     */
    protected final ISelection getSelection() {
        return provider.getSelection();
    }
}
