/*
 * Provides a profile customizer page that keeps Mylyn build entries in a label-keyed map, shows
 * them in a preview table, and converts them to and from one XML configuration. setCustomization
 * and mergeCustomizations parse incoming XML into entries. getCustomization wraps each entry's XML
 * under a mylynbuilds root. initializeUI pushes the map into the table whenever the map changes.
 * The map can be filled before createControl runs, so the UI methods check for missing widgets,
 * and the table contents and read-only state are applied once the control is built. The required
 * features combine the base page's ids with those each registered repository-type extension asks
 * for.
 */
package com.lorrotor.yim.provisioning.mylynbuilds.internal;

import com.lorrotor.jdom.XMLUtil;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.provisioning.AbstractProfileCustomizerPage;
import com.lorrotor.yim.provisioning.YIMProvisioning;
import com.lorrotor.yim.provisioning.mylynbuilds.internal.extensioninfo.Extension;
import com.lorrotor.yim.provisioning.mylynbuilds.internal.extensioninfo.IMylynRepositoryTypeDialog;
import com.lorrotor.yim.provisioning.mylynbuilds.internal.extensioninfo.MylynExtensionLabelProvider;
import com.lorrotor.yim.provisioning.mylynbuilds.internal.extensioninfo.MylynRepositoryTypeInfo;
import com.lorrotor.yim.provisioning.ui.ButtonsBar;
import com.lorrotor.yim.provisioning.ui.PreviewTable;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.YIMHelp;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jdom.Element;
import org.jdom.JDOMException;

public class MylynCustomizerPage extends AbstractProfileCustomizerPage {
	private static final String TASK_LIST="TaskList";
	private static final String TASK_REPOS="TaskRepositories";
	private static final String MYLYN="mylyn";
	private static final String SERVER="server";
	private static final String QUERY = "query";

	/**
	 * Keyed by label in insertion order, which sets both the table row order and the order of the
	 * XML children; putting an existing label replaces that item's value but keeps its original
	 * position.
	 */
	private LinkedHashMap<String, MylynBuildItem> mylynBuildItems = new LinkedHashMap<String, MylynBuildItem>();
	private PreviewTable previewTable;
	private boolean isReadOnly;
	private ButtonsBar buttonsBar;
	private Button deleteButton;

	public MylynCustomizerPage() {
		super();
	}

	public String getId() {
		return "mylynbuilds";
	}

	@Override
	public String[] getRequiredFeatureIds() {
		// A set, so a feature id returned by the base page and by several extensions appears only
		// once; the returned array has no defined order.
		Set<String> reqFeatures = new HashSet<String>();

		reqFeatures.addAll(Arrays.asList(super.getRequiredFeatureIds()));
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		
		IConfigurationElement[] config = registry.getConfigurationElementsFor(MylynRepositoryTypeInfo.EXT_PT_MYLYN_REP_TYPES);
		
		// add required features that are associated to the repositoryTypes corresponding mylyn extensions
		for (int i = 0; i < config.length; i++) {
			try {
				IConfigurationElement element = config[i];
				// Creates a new extension instance on each call; an element whose class is not an
				// IMylynRepositoryTypeDialog is skipped without logging.
				Object extensionClass = element.createExecutableExtension("class");
				if (extensionClass instanceof IMylynRepositoryTypeDialog) {
					IMylynRepositoryTypeDialog repositoryType = (IMylynRepositoryTypeDialog)extensionClass;
					// Each extension decides from the page's current serialized items, so the
					// result changes as entries are added or removed.
					Collection<String> featureList = repositoryType.getRequiredFeatures(getCustomization().getConfiguration());
					if (null!=featureList) 
						reqFeatures.addAll(featureList);
				}
			} catch (CoreException cex) {
				// A failing extension is logged and skipped; the features from the other
				// extensions are still returned.
				YIMProvisioning.log("Error while determining corresponding mylyn extensions.", cex);
			}
		}
		return reqFeatures.toArray(new String[reqFeatures.size()]);
	}

	protected void openInstallPromptDialog(Shell shell) {
		InstallMylynFeaturesDialog dialog= new InstallMylynFeaturesDialog(shell);
		// Blocks until the dialog closes, so the selection can be read as soon as open returns;
		// cancel or close installs nothing.
		dialog.setBlockOnOpen(true);		
		int returnCode = dialog.open();
		if (returnCode==Window.OK) {
			String[] ids= dialog.getSelectedFeatureIds();
			install(shell, ids);
		}
	}
	
	private final class InstallMylynFeaturesDialog extends TitleAreaDialog {
		/**
		 * Stays null until the user first changes the table selection; in that case
		 * getSelectedFeatureIds returns an empty array.
		 */
		private IStructuredSelection selectedFeatures;
		private InstallMylynFeaturesDialog(Shell parentShell) {
			super(parentShell);
		}

		protected Control createDialogArea(Composite parent) {
			getShell().setText("Install Tooling");
			setTitle("Lorrotor Mylyn Builds Provisioning");
			setMessage("Importing Configuration requires tooling that is not installed yet.\nSelect the mylyn builds components you wish to add to the installation. A restart will be required.");

			Composite control = new Composite(parent, SWT.NONE);
			final TableViewer viewer = new TableViewer(control, SWT.FULL_SELECTION|SWT.MULTI);
			viewer.setContentProvider(new ArrayContentProvider());
			viewer.setLabelProvider(new MylynExtensionLabelProvider());

			setHelpAvailable(false);
			// The rows are the Extension objects from the registry, which getSelectedFeatureIds
			// relies on when it casts each selected element.
			viewer.setInput(MylynRepositoryTypeInfo.getExtensions());
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true,true));
			control.setLayout(new GridLayout());
			viewer.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, true, true));
			viewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					selectedFeatures= (IStructuredSelection) viewer.getSelection();
				}
			});
			return control;
		}

		public String[] getSelectedFeatureIds() {
			Set<String> result = new HashSet<String>();
			if (selectedFeatures != null) {
				for (Object each : selectedFeatures.toArray()) {
					Extension ext = (Extension) each;
					// Ids required by several selected extensions are merged into one entry by the
					// set.
					result.addAll(Arrays.asList(ext.getRequiredFeatureIds()));
				}
			}
			return result.toArray(new String[result.size()]);
		}
	}

	public Control createControl(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		// Three columns: the table, the button bar and the help button, in the order they are
		// created below.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(result);

		previewTable = createTable(result);
		// The table's selection listener enables deleteButton, which is only assigned here, so the
		// table must not be selected before this call.
		buttonsBar = createButtons(result);
		Control helpButton = new YIMHelp(YimPlugin.getOperationManager().getMonsoon()).addHelpButton(result, "com.lorrotor.yim.provisioning.mylynbuilds_about");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.TOP).applyTo(helpButton);

		// Shows entries that setCustomization may have loaded before the control existed;
		// updateReadOnly then applies a read-only flag that was set earlier.
		initializeUI();
		
		updateReadOnly();
		return result;
	}

	/**
	 * With no items the configuration holds an empty string. An exception while rebuilding an
	 * item is logged and drops only that item from the returned configuration.
	 */
	public ILorrotorProfileConfiguration getCustomization() {
		String result = "";
		if (mylynBuildItems.size() > 0) {
			
			Element mylynBuilds = new Element("mylynbuilds");

			
			Collection<MylynBuildItem> values = mylynBuildItems.values();
			
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				MylynBuildItem mylynBuildItem = (MylynBuildItem) iterator.next();
				try {
					String xml = XMLUtil.filterNullBytes(mylynBuildItem.toXML());
					// The parsed element still belongs to its own document; detach removes it from
					// that document so JDOM allows adding it under mylynBuilds.
					mylynBuilds.addContent(XMLUtil.String2XmlElement(xml).detach());
				}
				catch (IOException | IllegalArgumentException | JDOMException ex) {
					UIPlugin.log("Could not filter XML content.", ex );
				}
			}
			result = XMLUtil.xmlDocument2String(mylynBuilds);
		}
		return new LorrotorProfileConfiguration(getId(), result);
	}

	public boolean isValid() {
		return true;    
	}

	public void setCustomization(ILorrotorProfileConfiguration customization) {
		// Replaces rather than merges: clearing first means only the entries from the new
		// configuration remain.
		mylynBuildItems.clear();
		mergeCustomizations(customization);
	}

	public void mergeCustomizations(ILorrotorProfileConfiguration config) {
		// A null or empty configuration still refreshes the table below, so merging nothing after
		// a clear shows an empty list.
		if ( config != null && !config.isEmpty() ) {
			String customization2 = config.getConfiguration();	
			try {
				Element mylynBuildsItems = XMLUtil.String2XmlElement(customization2);
				// Items are put one at a time, so a failure partway keeps the items added before
				// it; the failure itself is only logged.
				addMylynItems(mylynBuildsItems);
			} catch (Exception ex) {
				YIMProvisioning.log("Failed to parse input for mylyn customisation.",ex);
			}
		}    
		// Refreshes only if createControl has already run; otherwise createTable fills the table
		// from the map.
		initializeUI();
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
		// Takes effect at once if the controls exist; otherwise createControl applies the stored
		// flag.
		updateReadOnly();
	}

	public IStatus getStatus() {
		return Status.OK_STATUS;
	}

	public void clear() {
		mylynBuildItems.clear();
		initializeUI();
	}

	private boolean notEmpty(ILorrotorProfileConfiguration config) {
		if ( config != null && config.getConfiguration().length()> 0 ) {
			return true;
		} else {
			return false;
		}
	}

	private void addMylynItems(Element mylynBuildsElem) throws IllegalArgumentException, JDOMException, IOException  {
		// Each direct child of the root becomes one item; an item whose label matches an existing
		// one replaces it.
		List<Element> servers = (List<Element> )mylynBuildsElem.getChildren();
		for (Iterator iterator = servers.iterator(); iterator.hasNext();) {
			Element server = (Element) iterator.next();
			// Any exception from parsing ends the loop and propagates to mergeCustomizations.
			MylynBuildItem item = XMLHandler.parseElement(server);
			mylynBuildItems.put(item.getLabel(), item);
		}
	}
	
	private PreviewTable createTable(Composite parent) {
		PreviewTable result = new PreviewTable(parent, SWT.FILL);
		result.setLayoutData(new GridData(GridData.FILL_BOTH));

		TableViewer viewer = result.getTableViewer();
		Table table = viewer.getTable();

		table.setHeaderVisible(true);

		final TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);

		TableColumn iconColumn = new TableColumn(table, SWT.NORMAL);
		// Column 0 is a fixed 18-pixel icon column; the remaining width splits 2:1 between Name
		// and URL, so with 300 pixels left Name gets 200 and URL gets 100.
		tableLayout.addColumnData(new ColumnPixelData(18, false));

		TableColumn contentColumn = new TableColumn(table, SWT.NORMAL);
		ColumnWeightData columnData1 = new ColumnWeightData(2);
		tableLayout.addColumnData(columnData1);
		contentColumn.setText("Name");

		TableColumn typeColumn = new TableColumn(table, SWT.NORMAL);
		ColumnWeightData columnData2 = new ColumnWeightData(1);
		tableLayout.addColumnData(columnData2);
		typeColumn.setText("URL");

		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new MylynLabelProvider());
		// The viewer gets an array snapshot, so every change to the map must reset the input, as
		// initializeUI and the remove button do.
		viewer.setInput(mylynBuildItems.values().toArray());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				MylynBuildItem selectedItem = getSelectedItem();
				setPreview(selectedItem);
				// Removal is possible only while an item is selected; a cleared selection also
				// empties the preview.
				deleteButton.setEnabled(selectedItem!=null);
			}
		});

		return result;
	}

	private ButtonsBar createButtons(Composite parent) {
		ButtonsBar result = new ButtonsBar(parent, SWT.PUSH);
		// Takes no extra horizontal space but grows vertically, leaving the width to the table.
		GridDataFactory.fillDefaults().indent(0, 5).align(SWT.BEGINNING, SWT.FILL).grab(false, true).applyTo(result);
		fillImportButton(result, "com.lorrotor.provisioning.mylynbuilds.importconfiguration");

		deleteButton = result.createRemoveButton(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				MylynBuildItem selectedMylynItem = getSelectedItem();
				if ( selectedMylynItem != null ) {
					// Removes by label, the same key used when the item was added.
					mylynBuildItems.remove(selectedMylynItem.getLabel());
					previewTable.getTableViewer().setInput(mylynBuildItems.values().toArray());
					// Signals a change only when an item was actually removed.
					triggerChanged();
				}
			}
		});
		// Disabled until the table's selection listener sees a selected item.
		deleteButton.setEnabled(false);
		return result;
	}

	private MylynBuildItem getSelectedItem() {
		MylynBuildItem result = null;
		ISelection sel = previewTable.getTableViewer().getSelection();
		IStructuredSelection ss = (IStructuredSelection) sel;
		if ( ! ss.isEmpty() ) {
			// With several selected rows, only the first is returned.
			result = (MylynBuildItem) ss.getFirstElement();
		}
		return result;
	}

	private void setPreview(MylynBuildItem item) {
		// An empty string clears the preview when nothing is selected.
		String preview = "";
		if ( item != null ) {
			preview = item.toXML();
		}
		previewTable.setPreview(preview);
	}

	private void updateReadOnly() {
		// Skipped before createControl and after disposal; setReadOnly keeps the flag so
		// createControl can apply it later.
		if (buttonsBar != null && ! buttonsBar.isDisposed()) {
			GridData gd = (GridData) buttonsBar.getLayoutData();
			// exclude removes the bar from the grid so it takes no space while hidden; layout() on
			// the parent then recomputes the placement.
			gd.exclude = isReadOnly;
			buttonsBar.setVisible(!isReadOnly);
			buttonsBar.getParent().layout();
		}
	}

	private void initializeUI() {
		// Null before createControl; the map is shown later when createTable sets the viewer
		// input.
		if ( previewTable != null ) {
			previewTable.getTableViewer().setInput(mylynBuildItems.values().toArray());
		}
	}
}
