/*
 * Asks the user to pick a server, listed by a comma-separated system property, in a message dialog
 * with a read-only combo. createCustomArea builds the combo, fills it from the property and
 * preselects the first entry; the current choice is kept in monsoonServer for getMonsoonServer to
 * read after the dialog closes.
 */
package com.lorrotor.yim.ui.launcher.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialog with a read-only combo listing the servers from the LORROTOR_MONSOON_SERVER_LIST
 * system property.
 */
public class MonsoonSelectionDialog extends MessageDialog {
	
	public static final String LORROTOR_MONSOON_SERVER_LIST = "LORROTOR_MONSOON_SERVER_LIST";

	/**
	 * Null until createCustomArea fills it with the first listed server; later combo selections
	 * replace it.
	 */
	String monsoonServer = null;
	
	public MonsoonSelectionDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}

	public String getMonsoonServer() {
		return monsoonServer;
	}
	
	@Override
	protected Control createCustomArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		Label spacer = new Label(composite, SWT.NONE);
		GridDataFactory.fillDefaults().hint(36, SWT.DEFAULT).applyTo(spacer);
		
		Label l = new Label(composite, SWT.NONE);
		l.setText("Lorrotor Server: ");
		
		CCombo monsoonSelectionCombo = new CCombo(composite, SWT.READ_ONLY | SWT.BORDER);
		
		final ComboViewer monsoonSelectionComboViewer = new ComboViewer(monsoonSelectionCombo);
		monsoonSelectionComboViewer.setContentProvider(new ArrayContentProvider());
		
		monsoonSelectionComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return super.getText(element);
			}
		});
		monsoonSelectionComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Takes the first selected element, which is null when the selection is empty.
				monsoonServer = (String)((IStructuredSelection)monsoonSelectionComboViewer.getSelection()).getFirstElement();
			}
		});
		
		// Throws IllegalStateException when the property is unset, which aborts building the
		// dialog area.
		String[] servers = getMonsoonServers();
		if (servers.length > 0) {
			monsoonSelectionComboViewer.setInput(servers);
			// Setting the CCombo text shows the first entry without going through the viewer's
			// selection, so monsoonServer is assigned explicitly on the next line.
			monsoonSelectionComboViewer.getCCombo().setText(servers[0]);
			monsoonServer = servers[0];
		}
		
		return composite;
	}
	
	private String[] getMonsoonServers() {
		String string = System.getProperty(LORROTOR_MONSOON_SERVER_LIST);
		if (string == null) {
			throw new IllegalStateException(LORROTOR_MONSOON_SERVER_LIST + " must be set.");
		}
		// Splits on commas without trimming, so "a, b" yields "a" and " b" with a leading space;
		// String.split drops trailing empty entries but keeps inner ones, as in "a,,b".
		String[] split = string.split(",");
		return split;
	}
}
