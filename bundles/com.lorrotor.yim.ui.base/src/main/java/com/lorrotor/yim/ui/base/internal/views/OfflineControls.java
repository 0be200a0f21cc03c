package com.lorrotor.yim.ui.base.internal.views;

import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UITexts;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Fills the offline placeholder with an explanatory text and, optionally, a button that opens the
 * network preference page.
 */
public class OfflineControls implements IControlsCreator
{
	private final boolean showProxyConfig;
	public OfflineControls(boolean showProxyConfig)
	{
		this.showProxyConfig = showProxyConfig;
	}
	
	/* (non-Javadoc)
	 * @see com.lorrotor.client.common.ui.IControlsCreator#createControls(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControls(Composite parent) {
		//The information text
		Label desc = new Label(parent, SWT.WRAP);
		desc.setText(UITexts.mediumExplorer_emptyTreeLabelText);
		// In the three-column grid the text spans the whole first row. This empty label, the
		// button and a second empty label make up the second row.
		addEmpty(parent);
		
		if (showProxyConfig) {
			// Created between the two empty labels, so the button lands in the middle column and
			// the grabbing labels on either side keep it centred.
			Button networkConnection = createNetworkSettingsBtn(parent);
			
			//Second column
			addEmpty(parent);
			//The proxy button
			networkConnection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
					false));			
		}
		//This means, that the text should align from the top.
		desc.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).align(SWT.CENTER, SWT.TOP).create());
		
		// Replaces any layout the parent had. Setting it after the children is fine because layout
		// data is only read when the parent is laid out.
		parent.setLayout(new GridLayout(3, false));
		
	}
	
	/**
	 * Creates an empty label with layout,
	 * that can be attached to the parent.
	 * 
	 * @param parent
	 */
	private void addEmpty(Composite parent)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText(" ");
		// Grabs horizontal space so the leftover width is shared among the empty cells.
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}
	
	/**
	 * Creates a button that opens the network connection dialog
	 * 
	 * @param parent
	 * @return the button
	 */
	private Button createNetworkSettingsBtn(final Composite parent)
	{
		
		final Button networkConnection = new Button(parent, SWT.PUSH);
		networkConnection.setText("Network settings");
		networkConnection.setImage(UIImages.getImage("NETWORK"));
		networkConnection.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passing only the network page id as the filter limits the dialog to that single
				// page.
				PreferenceDialog preferenceDialog = PreferencesUtil.createPreferenceDialogOn(parent.getShell(), "org.eclipse.ui.net.NetPreferences", new String[] { "org.eclipse.ui.net.NetPreferences" }, null);
				preferenceDialog.open();
				
			}
		});
		return networkConnection;
	}

}
