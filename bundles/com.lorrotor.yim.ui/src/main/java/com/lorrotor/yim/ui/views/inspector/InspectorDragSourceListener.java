/*
 * Turns the inspector selection into drag data. dragSetData takes the structured selection,
 * replaces the feature node with every top-level feature from the shared model, and encodes the
 * result through DragAndDropParser. If the selection fails the check or encoding throws, the event
 * keeps a single-space string.
 */
package com.lorrotor.yim.ui.views.inspector;

import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.internal.util.DragAndDropParser;
import com.lorrotor.yim.ui.internal.util.ViewerDragSourceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;

public class InspectorDragSourceListener extends ViewerDragSourceListener {

	private final InspectorModel model;

	public InspectorDragSourceListener(final ISelectionProvider selProvider, final InspectorModel model) {
		super(selProvider);
		// Fails when the listener is built rather than during a drag, since getElements reads the
		// model whenever the feature node is selected.
		if (model == null) {
			throw new NullPointerException("model is null");
		}
		this.model = model;
	}
	
	public void dragSetData(final DragSourceEvent event) {
		event.data = " "; // placeholder data in case no transfer string can be created
		if (isSelectionOk()) {
			final IStructuredSelection selection = (IStructuredSelection)getSelection();
			final Object[] elements = getElements(selection);
			try {
				event.data = DragAndDropParser.createTransferString(elements);
			} catch (final CoreException cEx) {
				// The failure is only logged, and the drag goes on with the placeholder data.
				YIMUI.log(cEx.getMessage(), cEx);
			}
		}
	}
	
	protected boolean isSelectionOk() {
		boolean result = false;
		// Requires a structured selection because dragSetData casts to IStructuredSelection.
		if (super.isSelectionOk() && getSelection() instanceof IStructuredSelection) {
			result = true;
		}
		return result;
	}

	private Object[] getElements(final IStructuredSelection selection) {
		// Copied into a new ArrayList so removing the node leaves the selection's own list
		// untouched.
		List list = new ArrayList(selection.toList());
		// Example: selecting the feature node and one version row yields that version row followed
		// by all top-level features.
		if (list.contains(InspectorModel.FEATURE_NODE)) {
			list.remove(InspectorModel.FEATURE_NODE);
			IFeatureListEntry[] features = model.getFeatures();
			list.addAll(Arrays.asList(features));
		}
		Object[] result = list.toArray(new Object[list.size()]);
		return result;
	}

}
