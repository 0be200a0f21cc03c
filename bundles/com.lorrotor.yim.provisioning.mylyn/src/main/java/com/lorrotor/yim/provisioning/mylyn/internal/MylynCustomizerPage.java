/*
 * Edits the Mylyn part of a profile configuration: a table of repository and query items, each
 * held as an XML fragment, that can be loaded from a stored configuration, previewed, removed and
 * saved back. mergeCustomizations parses the stored XML into MylynItem objects in the label-keyed
 * map mylynItems. The table shows the map's values, and getCustomization rebuilds XML from the map
 * grouped by type. Each change to the map must be followed by resetting the table input, which
 * initializeUI and the delete handler do. The page also collects the features that registered
 * repository-type extensions need and can offer to install them.
 */
package com.lorrotor.yim.provisioning.mylyn.internal;

import com.lorrotor.jdom.XMLUtil;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.provisioning.AbstractProfileCustomizerPage;
import com.lorrotor.yim.provisioning.YIMProvisioning;
import com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo.Extension;
import com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo.IMylynRepositoryTypeDialog;
import com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo.MylynExtensionLabelProvider;
import com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo.MylynRepositoryTypeInfo;
import com.lorrotor.yim.provisioning.ui.ButtonsBar;
import com.lorrotor.yim.provisioning.ui.PreviewTable;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.YIMHelp;

import java.io.IOException;
import java.util.ArrayList;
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
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class MylynCustomizerPage extends AbstractProfileCustomizerPage
{

   /**
    * Names of the saved outer element and its two children; the repository and query children
    * carry whole XML documents as their text. MYLYN is also the page id returned by getId.
    */
   private static final String MYLYN = "mylyn";
   private static final String QUERY = "query";
   private static final String REPOSITORY = "repository";
   private static final String TASK_REPOS = "TaskRepositories";
   private static final String TASK_LIST = "TaskList";

   /**
    * Keyed by label, so an item with a label already present replaces the earlier one but keeps
    * its place in iteration order, which is the row order in the table and in the saved XML.
    */
   private LinkedHashMap<String, MylynItem> mylynItems = new LinkedHashMap<String, MylynItem>();
   private PreviewTable previewTable;
   /**
    * Kept so the flag can be set before createControl; updateReadOnly applies it once the buttons
    * bar exists.
    */
   private boolean isReadOnly;
   private ButtonsBar buttonsBar;

   private Button deleteButton;

   public MylynCustomizerPage()
   {

   }

   public String getId()
   {
      return MYLYN;
   }

   /**
    * Unions the base page's features with those each registered repository-type extension asks
    * for, given the current configuration XML; getCustomization rebuilds that XML on every pass,
    * and the set drops duplicates.
    */
   public String[] getRequiredFeatureIds() {
       Set<String> reqFeatures = new HashSet<String>();
       reqFeatures.addAll(Arrays.asList(super.getRequiredFeatureIds()));

       IExtensionRegistry registry = Platform.getExtensionRegistry();
       IConfigurationElement[] config = registry.getConfigurationElementsFor(MylynRepositoryTypeInfo.EXT_PT_MYLYN_REP_TYPES);
       for (int i = 0; i < config.length; i++) {
           try {
               IConfigurationElement element = config[i];
               // If instantiating the class attribute fails, the error is logged and only that
               // extension is skipped. Objects not implementing the dialog interface add nothing.
               Object extensionClass = element.createExecutableExtension("class");
               if (extensionClass instanceof IMylynRepositoryTypeDialog) {
                   IMylynRepositoryTypeDialog repositoryType = (IMylynRepositoryTypeDialog) extensionClass;
                   Collection<String> featureList = repositoryType.getRequiredFeatures(getCustomization().getConfiguration());

                   // A null list is allowed and adds nothing.
                   if (featureList != null) {
                       reqFeatures.addAll(featureList);
                   }
               }
           } catch (CoreException cex) {
               YIMProvisioning.log("Error while determining corresponding mylyn extensions.", cex);
           }
       }
       return reqFeatures.toArray(new String[reqFeatures.size()]);
   }

   // open a dialog and, if approved, install the selected features
   @Override
   protected void openInstallPromptDialog(Shell shell) {
       InstallMylynFeaturesDialog dialog = new InstallMylynFeaturesDialog(shell);
       dialog.setBlockOnOpen(true);
       int returnCode = dialog.open();
       // On cancel nothing is installed; on OK with no rows selected, install is still called,
       // with an empty array.
       if (returnCode == Window.OK) {
           String[] ids = dialog.getSelectedFeatureIds();
           install(shell, ids);
       }
   }


   /**
    * Lists every registered repository-type extension for multiple selection; the picks are read
    * from selectedFeatures after the dialog has closed.
    */
   private final class InstallMylynFeaturesDialog extends TitleAreaDialog {
    /**
     * Null until the first selection change, in which case getSelectedFeatureIds returns an empty
     * array.
     */
    private IStructuredSelection selectedFeatures;

    private InstallMylynFeaturesDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText("Install Tooling");
        setTitle("Lorrotor Mylyn Provisioning");
        setMessage("Importing Configuration requires tooling that is not installed yet.\n" + "Select the mylyn features you wish to add to the installation. " + "A restart will be required.");

        Composite control = new Composite(parent, SWT.NONE);
        final TableViewer viewer = new TableViewer(control, SWT.FULL_SELECTION | SWT.MULTI);
        viewer.setContentProvider(new ArrayContentProvider());
        viewer.setLabelProvider(new MylynExtensionLabelProvider());

        setHelpAvailable(false);

        viewer.setInput(MylynRepositoryTypeInfo.getExtensions());

        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        control.setLayout(new GridLayout());
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                selectedFeatures = (IStructuredSelection) viewer.getSelection();
            }
        });

        return control;
    }

    /**
     * Merges the required feature ids of every selected extension into one set, so picks needing
     * {a, b} and {b, c} give the three ids a, b and c.
     */
    public String[] getSelectedFeatureIds() {

        Set<String> result = new HashSet<String>();
        if (selectedFeatures != null) {
            for (Object each : selectedFeatures.toArray()) {
                Extension ext = (Extension) each;
                result.addAll(Arrays.asList(ext.getRequiredFeatureIds()));
            }
        }
        return result.toArray(new String[result.size()]);
    }
}


   public Control createControl(Composite parent)
   {
      Composite result = new Composite(parent, SWT.NONE);
      // Three columns: the table, the buttons bar and the help button.
      GridLayoutFactory.fillDefaults().numColumns(3).applyTo(result);

      // The table's selection listener enables deleteButton, which only createButtons assigns on
      // the next line, so that listener must not fire before this call finishes.
      previewTable = createTable(result);

      buttonsBar = createButtons(result);

      Control helpButton = new YIMHelp(YimPlugin.getOperationManager().getMonsoon()).addHelpButton(result, "com.lorrotor.yim.provisioning.mylyn_about");
      GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.TOP).applyTo(helpButton);
      // Items and the read-only flag may have been set before the control existed; these two calls
      // apply them now.
      initializeUI();
      updateReadOnly();

      return result;
   }

   /**
    * With no items the configuration holds an empty string. Otherwise the mylyn root has
    * repository and query children whose text is a whole TaskRepositories or TaskList document,
    * escaped as text on output and parsed back by mergeCustomizations. On an IOException the error
    * is logged and the empty string is kept.
    */
   public ILorrotorProfileConfiguration getCustomization()
   {
      String result = "";
      if (mylynItems.size() > 0)
      {
         try
         {
            Element mylyn = new Element(MYLYN);

            Element repos = new Element(REPOSITORY);
            repos.setText(XMLUtil.filterNullBytes(createRepositoryXML()));
            mylyn.addContent(repos);

            Element queries = new Element(QUERY);
            queries.setText(XMLUtil.filterNullBytes(createQueryXML()));
            mylyn.addContent(queries);

            result = XMLUtil.xmlDocument2String(mylyn);
         } catch (IOException ex)
         {
            UIPlugin.log("Could not filter XML content.", ex);
         }
      }
      return new LorrotorProfileConfiguration(getId(), result);
   }

   public boolean isValid()
   {

      return true;
   }

   /**
    * Replaces all items, unlike mergeCustomizations, which adds to the current items and
    * overwrites those with equal labels.
    */
   public void setCustomization(ILorrotorProfileConfiguration customization)
   {
      mylynItems.clear();
      mergeCustomizations(customization);
   }

   public void mergeCustomizations(ILorrotorProfileConfiguration config)
   {
      if (config != null && !config.isEmpty())
      {
         String configXml = config.getConfiguration();
         // A parse failure is logged, but items put into the map before it stay; if the query text
         // is broken, the repositories from the same configuration are kept.
         try
         {
            Element mylynItems = XMLUtil.String2XmlElement(configXml);
            addMylynItems(mylynItems.getChild(REPOSITORY));
            addMylynItems(mylynItems.getChild(QUERY));
         } catch (Exception ex)
         {
            YIMProvisioning.log("Failed to parse input for mylyn customisation.", ex);
         }
      }
      // Runs after a failure or an empty config too, so the table always matches the map.
      initializeUI();
   }

   public void setReadOnly(boolean isReadOnly)
   {
      // The flag is stored even before the control exists; updateReadOnly then does nothing until
      // createControl calls it.
      this.isReadOnly = isReadOnly;
      updateReadOnly();
   }

   public IStatus getStatus()
   {
      return Status.OK_STATUS;
   }

   public void clear()
   {
      // The map is emptied first so the table refresh shows no rows.
      mylynItems.clear();
      initializeUI();
   }

   private boolean notEmpty(ILorrotorProfileConfiguration config)
   {
      boolean result = false;
      if (config != null && config.getConfiguration().length() > 0)
      {
         result = true;
      }
      return result;
   }

   /**
    * Parses the element's text as its own XML document and makes one item from each child of its
    * root. Empty text, as written for a type with no items, adds nothing.
    */
   private void addMylynItems(Element mylEl) throws IllegalArgumentException, JDOMException, IOException
   {
      MylynItem item;
      Element element;
      String repoXmlContent = mylEl.getText();
      if (!"".equals(repoXmlContent))
      {
         Document repoXmlDoc = XMLUtil.String2XmlDocument(repoXmlContent);
         List repos = repoXmlDoc.getRootElement().getChildren();
         for (int i = 0; i < repos.size(); i++)
         {
            element = (Element) repos.get(i);
            item = XMLHandler.parseElement(element);
            mylynItems.put(item.getLabel(), item);
         }
      }
   }

   private PreviewTable createTable(Composite parent)
   {
      // Single selection, so getSelectedItem's first element is the only one.
      PreviewTable result = new PreviewTable(parent, SWT.SINGLE);
      result.setLayoutData(new GridData(GridData.FILL_BOTH));

      TableViewer viewer = result.getTableViewer();
      Table table = viewer.getTable();
      table.setHeaderVisible(true);
      TableLayout tableLayout = new TableLayout();
      table.setLayout(tableLayout);

      TableColumn contentColumn = new TableColumn(table, SWT.NONE);
      // Weights 3 and 1 give the Entry column three quarters of the width and Type one quarter.
      tableLayout.addColumnData(new ColumnWeightData(3));
      contentColumn.setText("Entry");
      TableColumn typeColumn = new TableColumn(table, SWT.NONE);
      tableLayout.addColumnData(new ColumnWeightData(1));
      typeColumn.setText("Type");

      viewer.setContentProvider(new ArrayContentProvider());
      viewer.setLabelProvider(new MylynLabelProvider());
      // toArray makes a new array, so the viewer does not see later map changes until setInput is
      // called again.
      viewer.setInput(mylynItems.values().toArray());
      viewer.addSelectionChangedListener(new ISelectionChangedListener()
      {
         public void selectionChanged(SelectionChangedEvent event)
         {
            MylynItem selectedItem = getSelectedItem();
            setPreview(selectedItem);
            deleteButton.setEnabled(selectedItem != null);
         }
      });

      return result;
   }

   private ButtonsBar createButtons(Composite parent)
   {
      ButtonsBar result = new ButtonsBar(parent, 8);
      // updateReadOnly casts this layout data to GridData and toggles its exclude flag, so it must
      // stay a GridData.
      GridDataFactory.fillDefaults().indent(0, 5).align(SWT.BEGINNING, SWT.FILL).grab(false, true).applyTo(result);

      fillImportButton(result, "com.lorrotor.provisioning.mylyn.importconfiguration");

      deleteButton = result.createRemoveButton(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            MylynItem selectedMylynItem = getSelectedItem();
            if (selectedMylynItem != null)
            {
               // Removes by label, the map key, then resets the table input because the viewer
               // holds an array copy, and only then reports the change.
               mylynItems.remove(selectedMylynItem.getLabel());
               previewTable.getTableViewer().setInput(mylynItems.values().toArray());
               triggerChanged();
            }
         }
      });

      // Disabled until a row is selected; the table listener keeps it in step with the selection.
      deleteButton.setEnabled(false);
      return result;
   }

   private MylynItem getSelectedItem()
   {
      MylynItem result = null;

      // Relies on the viewer's selection being structured, as a TableViewer's is; an empty
      // selection yields null.
      ISelection sel = previewTable.getTableViewer().getSelection();
      IStructuredSelection ss = ((IStructuredSelection) sel);

      if (!ss.isEmpty())
      {
         result = (MylynItem) ss.getFirstElement();
      }
      return result;
   }

   /**
    * A null item clears the preview with an empty string.
    */
   private void setPreview(MylynItem item)
   {
      String preview = "";

      if (item != null)
      {
         preview = item.toXML();
      }
      previewTable.setPreview(preview);
   }

   /**
    * Wraps every query item in a TaskList envelope with a fixed Version attribute; gives an empty
    * string when there are none.
    */
   private String createQueryXML()
   {
      MylynItem[] items = getItemsByType(MylynItem.QUERY);
      Element envelope;
      envelope = new Element(TASK_LIST);
      envelope.setAttribute("Version", "1.0.1");
      return createXMLForItems(items, envelope);
   }

   /**
    * Wraps every repository item in a TaskRepositories envelope with a fixed OutputVersion
    * attribute; gives an empty string when there are none.
    */
   private String createRepositoryXML()
   {
      MylynItem[] items = getItemsByType(MylynItem.REPOSITORY);
      Element envelope;
      envelope = new Element(TASK_REPOS);
      envelope.setAttribute("OutputVersion", "1");
      return createXMLForItems(items, envelope);
   }

   /**
    * Builds a document around the envelope and moves in the root element of each item's XML,
    * parsed anew. Items with empty XML are skipped, and an item whose XML fails to parse is logged
    * and left out while the rest are written. With no items the result is an empty string, not an
    * empty envelope.
    */
   private String createXMLForItems(MylynItem[] items, Element envelope)
   {
      Document itemDoc;
      String result = "";
      if (items.length > 0)
      {
         Document xmlDoc = new Document(envelope);
         for (int i = 0; i < items.length; i++)
         {
            itemDoc = null;
            try
            {
               String xmlContent = items[i].toXML();
               if (!"".equals(xmlContent))
               {
                  itemDoc = XMLUtil.String2XmlDocument(xmlContent);
                  // detachRootElement is needed because a JDOM element can belong to only one
                  // parent.
                  envelope.addContent(itemDoc.detachRootElement());
               }
            } catch (Exception e)
            {
               YIMProvisioning.log("Error while converting MylynItems to XML", e);
            }
         }
         result = XMLUtil.xmlDocument2String(xmlDoc);
      }
      return result;
   }

   /**
    * Filters in the map's iteration order: items added as Repository A, Query Q, Repository B give
    * [A, B] for REPOSITORY.
    */
   private MylynItem[] getItemsByType(String type)
   {
      MylynItem item;
      List<MylynItem> result = new ArrayList<MylynItem>();
      Iterator<MylynItem> iterator = mylynItems.values().iterator();
      while (iterator.hasNext())
      {
         item = iterator.next();
         if (item.getType().equals(type))
         {
            result.add(item);
         }
      }
      return result.toArray(new MylynItem[result.size()]);
   }

   /**
    * The bar is hidden and excluded from the grid layout in read-only mode. This relies on the
    * GridData set in createButtons. It does nothing before the control is created or after it is
    * disposed.
    */
   private void updateReadOnly()
   {
      if (buttonsBar != null && !buttonsBar.isDisposed())
      {
         GridData gd = (GridData) buttonsBar.getLayoutData();
         gd.exclude = isReadOnly;
         buttonsBar.setVisible(!isReadOnly);
         // Re-laying out the parent is what makes the changed exclude value take effect; without
         // it the bar's space would stay reserved, or would not be given back.
         buttonsBar.getParent().layout();
      }
   }

   private void initializeUI()
   {
      // No-op before createControl, which calls this itself so items set earlier appear.
      if (previewTable != null)
      {
         previewTable.getTableViewer().setInput(mylynItems.values().toArray());
      }
   }

}
