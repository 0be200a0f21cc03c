/*
 * Provides the "team" profile customizer page, which lists project sets in a single-column table
 * with a preview of the selected entry. The customization is serialized as a psf element with url
 * children and xml children carrying a name attribute, and mergeCustomizations parses that format
 * back into projectSets. The viewer receives an array copy of the list, so each change to
 * projectSets is followed by a fresh setInput. Edit opens PSDialog on the selected entry, which
 * mutates it in place, and delete removes it; both then refresh the table and call triggerChanged.
 * setReadOnly hides the button bar.
 */
package com.lorrotor.yim.provisioning.team.internal;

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

public class TeamCustomizerPage extends AbstractProfileCustomizerPage {

  private static final String NAME = "name";
  private static final String URL = "url";
  private static final String XML = "xml";
  private static final String PSF = "psf";

  /**
   * Backing list of ProjectSet entries in table order; the serialized form and the table both
   * derive from it.
   */
  private final List projectSets = new ArrayList();
  private PreviewTable previewTable;
  private ButtonsBar buttonsBar;
  private boolean isReadOnly;
  private Button editButton;
  private Button deleteButton;

  @Override
  public String getId() {
    return "team";
  }

  @Override
  public Control createControl(Composite parent) {
    Composite result = new Composite(parent, SWT.NONE);
    // Three columns hold, in order, the table, the buttons bar and the help button.
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(result);
    previewTable = createTable(result);
    buttonsBar = createButtons(result);
    YIMHelp helpHelper = new YIMHelp(YimPlugin.getOperationManager()
        .getMonsoon());
    Control helpButton = helpHelper.addHelpButton(result,
      "com.lorrotor.yim.provisioning.provisioning.team_import");
    GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING,
        SWT.TOP).applyTo(helpButton);
    // setCustomization or setReadOnly may have run before the controls existed, so the table and
    // button bar are brought up to date here.
    initializeUI();
    updateReadOnly();
    return result;
  }

  @Override
  public ILorrotorProfileConfiguration getCustomization() {
    String result = "";
    // With no entries the configuration string is empty rather than an empty psf element.
    if (!projectSets.isEmpty()) {
      Element psf = new Element(PSF);
      Iterator iterator = projectSets.iterator();
      while (iterator.hasNext()) {
        ProjectSet ps = (ProjectSet) iterator.next();
        // If filtering fails, the element is never added, so that entry is left out of the output
        // and the remaining entries are still written.
        try {
          if (ps.getType() == ProjectSet.URL) {
            Element element = new Element(URL);
            element.setText(XMLUtil.filterNullBytes(ps.getURL()));
            psf.addContent(element);
          } else {
            Element element = new Element(XML);
            element.setText(XMLUtil.filterNullBytes(ps.getXML()));
            String name = ps.getName();
            element.setAttribute(NAME, XMLUtil.filterNullBytes(name));
            psf.addContent(element);
          }
        } catch (IOException ex) {
          UIPlugin.log("Could not filter XML content.", ex);
        }
      }
      result = XMLUtil.xmlDocument2String(psf);
    }
    return new LorrotorProfileConfiguration(getId(), result);
  }

  @Override
  public void setCustomization(ILorrotorProfileConfiguration customization) {
    // Replaces rather than appends, since mergeCustomizations only adds to the existing list.
    clear();
    mergeCustomizations(customization);
  }

  @Override
  public IStatus getStatus() {
    return Status.OK_STATUS;
  }

  @Override
  public void setReadOnly(boolean isReadOnly) {
    this.isReadOnly = isReadOnly;
    updateReadOnly();
  }

  @Override
  public void mergeCustomizations(ILorrotorProfileConfiguration conf) {
    // A null or empty configuration changes nothing, but the table is still refreshed.
    if (conf != null && !conf.isEmpty()) {
      String cust2 = conf.getConfiguration();
      try {
        Element projectSet = XMLUtil.String2XmlElement(cust2);
        // All url children are read before any xml children, so after a round trip URL sets come
        // first regardless of their order in the document.
        Iterator urlIt = projectSet.getChildren(URL).iterator();
        while (urlIt.hasNext()) {
          Element element = (Element) urlIt.next();
          projectSets.add(new ProjectSet(element.getText()));
        }
        Iterator xmlIt = projectSet.getChildren(XML).iterator();
        while (xmlIt.hasNext()) {
          Element element = (Element) xmlIt.next();
          String name = element.getAttributeValue(NAME);
          projectSets.add(new ProjectSet(name, element.getText()));
        }
      } catch (Exception e) {
        YIMProvisioning.log("Failed to parse input for team customisation.", e);
      }
    }
    initializeUI();
  }

  @Override
  public void clear() {
    projectSets.clear();
    initializeUI();
  }

  private PreviewTable createTable(Composite parent) {
    PreviewTable result = new PreviewTable(parent, SWT.SINGLE);
    result.setLayoutData(new GridData(1808));
    TableViewer viewer = result.getTableViewer();
    Table table = viewer.getTable();
    table.setHeaderVisible(true);
    TableLayout tableLayout = new TableLayout();
    table.setLayout(tableLayout);
    TableColumn contentColumn = new TableColumn(table, SWT.NONE);
    tableLayout.addColumnData(new ColumnWeightData(1));
    contentColumn.setText("Project Set");
    viewer.setContentProvider(new ArrayContentProvider());
    viewer.setLabelProvider(new TeamLabelProvider());
    // Gets a snapshot array, so later list changes show only after another setInput.
    viewer.setInput(projectSets.toArray());
    viewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        ProjectSet selectedPS = getSelectedPS();
        setPreview(selectedPS);
        // Edit and delete are usable only while a row is selected.
        boolean enableButtons = selectedPS != null;
        editButton.setEnabled(enableButtons);
        deleteButton.setEnabled(enableButtons);
      }
    });

    return result;
  }

  private ProjectSet getSelectedPS() {
    ProjectSet result = null;
    ISelection sel = previewTable.getTableViewer().getSelection();
    // Casting is safe for a structured viewer; only the first element matters because the table is
    // single-selection.
    IStructuredSelection ss = (IStructuredSelection) sel;
    if (!ss.isEmpty()) {
      result = ((ProjectSet) ss.getFirstElement());
    }
    return result;
  }

  private void setPreview(ProjectSet ps) {
    String preview = "";
    if (ps != null) {
      if (ps.getType() == ProjectSet.URL) {
        preview = ps.getURL();
      } else {
        preview = ps.getXML();
      }
    }
    previewTable.setPreview(preview);
  }

  private ButtonsBar createButtons(Composite parent) {
    ButtonsBar result = new ButtonsBar(parent, 8);
    GridDataFactory.fillDefaults().indent(0, 5).align(GridData.BEGINNING,
        GridData.FILL).grab(false, true).applyTo(result);
    fillImportButton(result, "com.lorrotor.provisioning.team.importconfiguration");
    editButton = result.createEditButton(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent event) {
        // The refresh and triggerChanged below run whether the dialog closed with OK or Cancel.
        PSDialog dialog = new PSDialog(parent.getShell());
        ProjectSet selectedPS = getSelectedPS();
        dialog.setInput(selectedPS);
        dialog.open();
        previewTable.getTableViewer().setInput(projectSets.toArray());
        setPreview(selectedPS);
        triggerChanged();
      }
    });
    editButton.setEnabled(false);
    deleteButton = result.createRemoveButton(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent event) {
        // The delete button is enabled only with a selection, so the removed entry is the selected
        // row.
        projectSets.remove(getSelectedPS());
        previewTable.getTableViewer().setInput(projectSets.toArray());
        triggerChanged();
      }
    });
    deleteButton.setEnabled(false);
    return result;
  }

  private void updateReadOnly() {
    if (buttonsBar != null && !buttonsBar.isDisposed()) {
      GridData gd = (GridData) buttonsBar.getLayoutData();
      // exclude drops the bar from layout so the table takes its space; setVisible alone would
      // leave a gap, and layout() applies the change. The cast relies on the GridData set in
      // createButtons.
      gd.exclude = isReadOnly;
      buttonsBar.setVisible(!isReadOnly);
      buttonsBar.getParent().layout();
    }
  }

  private void initializeUI() {
    // The table may not exist yet when customization is set before createControl.
    if (previewTable != null) {
      previewTable.getTableViewer().setInput(projectSets.toArray());
    }
  }
}
