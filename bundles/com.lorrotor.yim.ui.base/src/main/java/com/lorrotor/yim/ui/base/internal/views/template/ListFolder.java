/*
 * Pairs a tree list with a stacked client area beside it, showing the control of whichever item is
 * selected. Items register themselves through internalAdd and report label or control changes
 * through internalRefresh, and the first item with a control is shown automatically. Selecting a
 * row and calling setActiveItem keep the tree selection and the visible control in step.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class ListFolder {

	/**
	 * Kept in insertion order and passed to the viewer as its input array.
	 */
	List<ListItem> items = new ArrayList<ListItem>();
	private TreeViewer treeViewer;
	private Composite clientArea;
	private StackLayout stack;

	public ListFolder(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalIndent = 1;
		data.verticalIndent = 1;
		root.setLayoutData(data);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(root);

		treeViewer = new TreeViewer(root, SWT.V_SCROLL | SWT.BORDER);
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_VERTICAL));

		treeViewer.setContentProvider(new ListContentProvider());
		treeViewer.setLabelProvider(new ListLabelProvider());

		clientArea = new Composite(root, SWT.NONE);

		clientArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		stack = new StackLayout();
		clientArea.setLayout(stack);

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection structuredSelection = (IStructuredSelection) event
						.getSelection();
				ListItem selectedItem = (ListItem) structuredSelection
						.getFirstElement();
				if (selectedItem != null) {
					setActiveItem(selectedItem);
				}
			}
		});

	}

	public Composite getClientArea() {
		return clientArea;
	}

	protected void internalAdd(ListItem listItem) {
		items.add(listItem);
		// A fresh array is set as input on each add, so the tree reloads every row.
		treeViewer.setInput(items.toArray());
		readyUI();
	}

	protected void internalRefresh(ListItem listItem) {
		treeViewer.refresh(listItem);
		readyUI();
	}

	private void readyUI() {
		// While no control is shown, each add or refresh retries the first item; if it has no
		// control yet, nothing changes until ListItem.setControl triggers a refresh.
		if (stack.topControl == null && items.size() > 0) {
			setActiveItem(items.get(0));
		}
	}

	private void setActiveItem(ListItem theItem) {
		// Setting the selection below fires the selection listener, which calls this method again;
		// this check ends that second call.
		if (stack.topControl == theItem.getControl())
			return;
		stack.topControl = theItem.getControl();
		clientArea.layout();
		treeViewer.setSelection(new StructuredSelection(theItem), true);
	}

}
