/*
 * Keeps a list of CSConfig entries for a profile, shows them by name in a table with the selected
 * entry's XML as a preview, and offers import, edit and remove buttons that are hidden in
 * read-only mode. getCustomization writes the list as one csconfig element, the first entry in an
 * older child-element layout and the rest as config elements with attributes, and
 * mergeCustomizations reads both layouts back into the list. The table is fed array snapshots of
 * the list, so every change is followed by a new setInput. getStatus reports a duplicate name as
 * an error.
 */
package com.lorrotor.yim.provisioning.checkstyle.internal;

import com.lorrotor.jdom.XMLUtil;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.provisioning.AbstractProfileCustomizerPage;
import com.lorrotor.yim.provisioning.YIMProvisioning;
import com.lorrotor.yim.provisioning.ui.ButtonsBar;
import com.lorrotor.yim.provisioning.ui.PreviewTable;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.YIMHelp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jdom.Element;

/**
 * Customizer page for checkstyles.
 */
public class CheckstyleCustomizerPage extends AbstractProfileCustomizerPage {

	private static final String CSCONFIG = "csconfig";

	/**
	 * The list every method works on; entries are CSConfig objects matched by identity in remove,
	 * since CSConfig does not override equals.
	 */
	private final List	configurations	= new ArrayList();
	private boolean		isReadOnly;

	private ButtonsBar buttonsBar;
	private PreviewTable previewTable;
	private Button editButton;
	private Button deleteButton;
	
	@Override
	public String getId() {
		return "checkstyle";
	}

	@Override
	public Control createControl(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		// Three columns hold the table, the button bar and the help button.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(result);

		previewTable = createTable(result);
		buttonsBar = createButtons(result);
		
		Control helpButton = new YIMHelp(YimPlugin.getOperationManager().getMonsoon()).addHelpButton(result, "com.lorrotor.yim.provisioning.checkstyle_about");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.TOP).applyTo(helpButton);
		
		// Shows entries merged before the control existed and applies a read-only flag set
		// earlier.
		initializeUI();
		updateReadOnly();
		return result;
	}

	@Override
	public ILorrotorProfileConfiguration getCustomization() {
		String result = "";
		// An empty list yields an empty string rather than an empty csconfig element, and
		// mergeCustomizations treats that as nothing to read.
		if (this.configurations.size() > 0) {
			Element csconfig = new Element(CSCONFIG);

			// Only the first entry is written in the old layout, with its name, description,
			// version and configuration as direct children of csconfig. With entries A, B and C
			// the element holds A's four children followed by config elements for B and C, and
			// mergeCustomizations recognises the old entry by its name child.
			boolean first = true;
			for (Iterator i = configurations.iterator(); i.hasNext();) {
				CSConfig csc = (CSConfig) i.next();
				try {
					if(first){
						csconfig.addContent(Arrays.asList(csc.toOldXML()));
						first = false;
					}
					else 
						csconfig.addContent(csc.toXML());
					
				} catch (IOException ex) {
					UIPlugin.log("Could not filter XML content.", ex);
				}
			}

			result = XMLUtil.xmlDocument2String(csconfig);
		}
		return new LorrotorProfileConfiguration(getId(), result);
	}

	@Override
	public void setCustomization(ILorrotorProfileConfiguration customization) {
		// Clearing first makes this a replace, where mergeCustomizations alone appends.
		clear();
		mergeCustomizations(customization);
	}

	@Override
	public IStatus getStatus() {
		IStatus result = Status.OK_STATUS;
		String duplilcateName = CSValidator.findDuplucateName(configurations);
		if (duplilcateName != null) {
			String pluginId = "com.lorrotor.yim.provisioning.checkstyle";
			String message = "Duplicate checkstyle configuration name " + duplilcateName + '.';
			result = new Status(IStatus.ERROR, pluginId, message);
		}
		return result;
	}

	@Override
	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
		updateReadOnly();
	}

	@Override
	public void mergeCustomizations(ILorrotorProfileConfiguration config) {
		// Reads the old-format entry first, where there is one, then the config children. Any
		// exception, such as a missing description or configuration child, stops the rest of the
		// parse and is only logged. Merged entries are not checked for duplicates here; getStatus
		// reports them.
		if (config != null && config.getConfiguration().length() > 0) {
			String configurationXml = config.getConfiguration();

			try {
				Element csconfig = XMLUtil.String2XmlElement(configurationXml);
				
				if (csconfig.getChild(CSConfig.NAME) != null)
					this.configurations.add(getFromOldFormat(csconfig));
				
				// Missing attributes become null values; a missing version becomes 4.x in the
				// CSConfig constructor.
				for (Iterator i = csconfig.getChildren(CSConfig.CONFIG).iterator(); i.hasNext();) {
					Element element = (Element) i.next();
					this.configurations.add(getFromConfigElement(element));
				}

			} catch (Exception e) {
				YIMProvisioning.log("Failed to parse input for checkstyle provisioning.", e);
			}
		}
		initializeUI();
	}

	@Override
	public void clear() {
		configurations.clear();
		initializeUI();
	}

	private PreviewTable createTable(Composite parent) {
		PreviewTable result = new PreviewTable(parent, 4);
		result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		TableViewer viewer = result.getTableViewer();

		final Table table = viewer.getTable();
		table.setHeaderVisible(true);

		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);

		TableColumn contentColumn = new TableColumn(table, SWT.NONE);
		tableLayout.addColumnData(new ColumnWeightData(1));
		contentColumn.setText("Configurations");

		viewer.setContentProvider(new ArrayContentProvider());
		// LabelProvider shows each entry through toString, which CSConfig returns as its name.
		viewer.setLabelProvider(new LabelProvider());
		// The viewer holds an array copy, so later list changes show only after setInput is called
		// again.
		viewer.setInput(configurations.toArray());

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				CSConfig selectedPS = getSelectedPS();			
				setPreview(selectedPS);				
				// Edit and remove are usable only while a row is selected.
				boolean enableButtons = (selectedPS != null);
				editButton.setEnabled(enableButtons);
				deleteButton.setEnabled(enableButtons);
			}
		});
		
		return result;
	}

	private void setPreview(CSConfig selected) {
		String preview = "";
		if (selected != null) {
			preview = selected.getContent();
		} 
		previewTable.setPreview(preview);
	}
	
	private CSConfig getSelectedPS() {
		CSConfig result = null;
		ISelection sel = previewTable.getTableViewer().getSelection();
		IStructuredSelection ss = (IStructuredSelection) sel;
		if (!ss.isEmpty()) {
			result = (CSConfig) ss.getFirstElement();
		}
		return result;
	}

	private ButtonsBar createButtons(Composite parent) {
		ButtonsBar result = new ButtonsBar(parent, 8);
		GridDataFactory.fillDefaults().indent(0, 5).align(SWT.BEGINNING, SWT.FILL).grab(false, true).applyTo(result);
		
		fillImportButton(result, "com.lorrotor.provisioning.checkstyle.common.importconfiguration");
		editButton = result.createEditButton(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				CSConfig selectedConf = getSelectedPS();
				// The dialog gets the list without the selected entry, so its duplicate check does
				// not match that entry's own name. On OK the dialog changes selectedConf in place,
				// so the table only needs fresh input and the preview is redrawn from the same
				// object.
				List list = new ArrayList(CheckstyleCustomizerPage.this.configurations);
				list.remove(selectedConf);
				CSDialog dialog = new CSDialog(parent.getShell(), list);
				dialog.setInput(selectedConf);
				dialog.open();
				previewTable.getTableViewer().setInput(CheckstyleCustomizerPage.this.configurations.toArray());
				setPreview(selectedConf);
				triggerChanged();
			}

		});
		editButton.setEnabled(false);
		deleteButton = result.createRemoveButton(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				configurations.remove(getSelectedPS());
				previewTable.getTableViewer().setInput(configurations.toArray());
				triggerChanged();
			}
		});
		deleteButton.setEnabled(false);
		
		return result;

	}

	private CSConfig getFromConfigElement(Element configElement) {
		String name = configElement.getAttributeValue(CSConfig.NAME);
		String desc = configElement.getAttributeValue(CSConfig.DESCRIPTION);
		String version = configElement.getAttributeValue(CSConfig.VERSION);		
		String conf = configElement.getText();

		return new CSConfig(name, desc, conf, version);
	}
	
	/**
	 * For backward compatibility 
	 * @param csconfigElement element
	 * @return configuration
	 */
	private CSConfig getFromOldFormat(Element csconfigElement) {
		// Only the version child may be absent; its empty default becomes 4.x in CSConfig.
		String name = csconfigElement.getChild(CSConfig.NAME).getText();
		String desc = csconfigElement.getChild(CSConfig.DESCRIPTION).getText();
		String conf = csconfigElement.getChild(CSConfig.CONFIGURATION).getText();
		Element child = csconfigElement.getChild(CSConfig.VERSION);
		String version = "";
		if(child != null)
			version = child.getText();

		return new CSConfig(name, desc, conf, version);
	}

	private void updateReadOnly() {
		if ((buttonsBar != null) && !buttonsBar.isDisposed()) {
			// The cast relies on the GridData set on the bar in createButtons.
			GridData gd = (GridData) buttonsBar.getLayoutData();
			// The bar is hidden and excluded from layout in read-only mode. The parent layout must
			// run again for the change to show.
			gd.exclude = isReadOnly;
			buttonsBar.setVisible(!isReadOnly);
			buttonsBar.getParent().layout();
		}
	}

	private void initializeUI() {
		// Before createControl there is no table, and merged entries stay in the list until
		// initializeUI runs from there.
		if (previewTable != null) {
			previewTable.getTableViewer().setInput(configurations.toArray());
		}
	}
	
}
