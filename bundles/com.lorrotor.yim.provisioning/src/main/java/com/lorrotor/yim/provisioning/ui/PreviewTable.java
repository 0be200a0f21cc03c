/*
 * Stacks a table above a read-only text pane in a vertical sash the user can drag. Callers fill
 * the table through getTableViewer and show detail text through setPreview.
 */
package com.lorrotor.yim.provisioning.ui;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class PreviewTable extends SashForm {

	private Text previewArea;
	private TableViewer viewer;

	public PreviewTable(Composite parent, int tableStyle) {
		super(parent, SWT.VERTICAL);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		int defaultTableStyle = SWT.BORDER | SWT.FULL_SELECTION;
		// Caller style bits are ORed onto border and full-row selection, so they can add to these
		// defaults but never remove them.
		Table table = new Table(this, defaultTableStyle | tableStyle);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		viewer = new TableViewer(table);
		
		int previewStyle = SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;
		previewArea = new Text(this, previewStyle);
		previewArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		previewArea.setBackground(UIFactory.getDisabledTextColor(parent));
		
		// Splits the height 3:2 between the table and the preview in creation order, e.g. about
		// 300 and 200 of 500 pixels. The array must hold one weight for each of the two children
		// created above.
		setWeights(new int[] {3, 2});
	}
	
	public void setPreview(String preview) {
		previewArea.setText(preview);
	}
	
	public TableViewer getTableViewer() {
		return viewer;
	}
}
