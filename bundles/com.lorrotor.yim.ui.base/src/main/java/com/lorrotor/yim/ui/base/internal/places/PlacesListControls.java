/*
 * Builds two alternative panels on one parent and stacks them with a StackLayout, so only the top
 * one shows: a select panel for picking a place and a manage panel for adding and removing places.
 * Each panel has its own table over a snapshot of the shared Places collection. Each table
 * rebuilds that snapshot whenever the collection reports a change, so an add or a remove made from
 * either panel shows in both. Choosing a place performs a SetSlice job on the place's latest slice
 * and then calls the done callback. Adding a place resolves the typed ID through the place IO
 * under the workbench progress service and adds the result to the collection. The constructor
 * builds both panels, but neither is on top until showSelectControls or showManageControls is
 * called.
 */
package com.lorrotor.yim.ui.base.internal.places;

import com.lorrotor.client.common.IPlacesListener;
import com.lorrotor.client.common.Places;
import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.persistence.IPlaceIO;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.uilib.Selections;
import com.lorrotor.uilib.progress.LorrotorRunnable;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.jobs.SetSlice;
import com.lorrotor.yim.ui.base.internal.views.standalone.TextUtil;
import com.lorrotor.yim.ui.base.progress.ProgressServiceAdapter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Controls to select a place and to manage the list of places.
 *
 */
@SuppressWarnings("PMD")
public class PlacesListControls {

   /**
    * Passed to TextUtil as the ID field's default message, and compared in modifyText so that text
    * equal to it keeps the Add button disabled.
    */
   private static final String PLACE_ROUTE_TEXT = "Type the ID of another place you want to add.";

   /**
    * Installed on parent in the constructor; its topControl decides which of select and manage is
    * visible.
    */
   private StackLayout layout;

   private Composite select;

   private Composite manage;

   /**
    * Shared collection shown in both tables; additions and removals go straight to it, and its
    * listeners refresh the tables.
    */
   private Places places;

   /**
    * Supplies the object from getMonsoon, which is used both to read places and to look up the
    * default place ID.
    */
   private final IOperationManager oma;

   private final IDone doneCallback;

   private final Composite parent;

   /**
    * Used by resolve to read a Place for a typed PlaceID.
    */
   private IPlaceIO placeIo;

   /**
    * Constructor.
    *
    * @param userselected The places to offer for selection, and to add to, resp.
    * @param doneCallback Call when the user is done.
    * @param parent The parent for UI construction
    */
   public PlacesListControls(Places userselected,
         IOperationManager oma, IDone doneCallback, IPlaceIO placeIo, Composite parent) {
      // Both panels are built up front and kept alive. Switching later only changes
      // layout.topControl, so selections and typed text survive a switch.
      this.places = userselected;
      this.oma = oma;
      this.placeIo = placeIo;
      this.doneCallback = doneCallback;
      this.parent = parent;
      layout = new StackLayout();
      parent.setLayout(layout);
      createManageControls();
      createSelectControls();
   }


   /**
    * Show the UI to manage place (delete or add places)
    *
    */
   public void showManageControls() {
      // parent.layout() is needed because setting topControl alone does not relayout the stack;
      // without it the previous panel would stay on screen.
      layout.topControl = manage;
      parent.layout();
   }


   /**
    * Show the UI to finally select a place.
    *
    */
   public void showSelectControls() {
      layout.topControl = select;
      parent.layout();
   }


   /**
    * Add controls that help users select one place
    *
    */
   private void createSelectControls() {
      // add description
      select = new Composite(parent, SWT.NONE);
      // Two columns: the table on the left and a button column on the right. The description and
      // the link span both columns.
      select.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).create());
      addSelectControlsDescription(select);

      // add places listing
      addSelectControlsPlaces(select);

      // add manage link
      addSelectControlsManageLink(select);
   }


   /**
    * Adds a link spanning both columns that brings the manage panel to the top.
    */
   private void addSelectControlsManageLink(Composite parent) {
      Link switchToSelect = new Link(parent, SWT.NONE);
      switchToSelect.setText("<a>I want to manage the places list</a>");
      switchToSelect.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            showManageControls();
         }
      });
      GridDataFactory.fillDefaults().span(2, 1).align(SWT.LEFT, SWT.TOP).grab(true, false)
            .applyTo(switchToSelect);
   }


   /**
    * Places the table next to a one-column button stack holding a Select button. Double-clicking a
    * row picks the place just as pressing Select does.
    */
   private void addSelectControlsPlaces(Composite parent) {
      final TableViewer viewer = addPlacesViewer(parent);
      viewer.getTable().addMouseListener(new MouseAdapter() {
         @Override
         public void mouseDoubleClick(MouseEvent e) {
            // selectPlace returns without action when given null.
            selectPlace((Place) Selections.getFirstSelected(viewer.getSelection()));
         }
      });

      Composite buttons = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(buttons);

      Button select = addSelectBtn(buttons, viewer);
      GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.TOP).applyTo(select);
      GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.FILL).applyTo(buttons);
   }


   /**
    * Creates a Select button tied to the given viewer. It is enabled only while that viewer has a
    * selection, and it picks the first selected place. Both panels call this, each with its own
    * viewer.
    */
   private Button addSelectBtn(Composite parent, final TableViewer viewer) {
      // button
      final Button select = new Button(parent, SWT.FLAT);
      select.setAlignment(SWT.CENTER);
      select.setText("Select");
      select.setImage(UIImages.getImage("PLACE_ARROW"));
      viewer.addSelectionChangedListener(new ISelectionChangedListener() {
         @Override
         public void selectionChanged(SelectionChangedEvent event) {
            select.setEnabled(!viewer.getSelection().isEmpty());
         }
      });
      // Sets the starting state, since the listener only reacts to later selection changes.
      select.setEnabled(!viewer.getSelection().isEmpty());
      select.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            selectPlace((Place) Selections.getFirstSelected(viewer.getSelection()));
         }
      });
      return select;
   }


   private void addSelectControlsDescription(Composite parent) {
      // description
      Label desc = new Label(parent, SWT.WRAP);
      desc.setText("Places store components in releases.\n"
            + "Select a place where your installation will get its components from.");
      GridDataFactory.fillDefaults().span(2, 1).align(SWT.LEFT, SWT.BOTTOM).grab(false, false).applyTo(desc);
   }


   /**
    * Add controls for managing the list of places (i.e. adding and removing
    * places).
    *
    */
   private void createManageControls() {
      // add description
      manage = new Composite(parent, SWT.NONE);
      manage.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).create());
      addManageControlsDescription(manage);
      addManageControlsPlaces(manage);
      addManageControlsAddPlace(manage);

      // add select link
      addManageControlsSelectLink(manage);
   }


   /**
    * Adds a link spanning both columns that returns to the select panel.
    */
   private void addManageControlsSelectLink(Composite parent) {
      Link switchToSelect = new Link(parent, SWT.NONE);
      switchToSelect.setText("<a>I'm done managing the places list</a>");
      switchToSelect.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            showSelectControls();
         }
      });
      GridDataFactory.fillDefaults().span(2, 1).align(SWT.LEFT, SWT.TOP).grab(true, false)
            .applyTo(switchToSelect);
   }


   private void addManageControlsDescription(Composite parent) {
      // description
      Label desc = new Label(parent, SWT.WRAP);
      desc.setText("Users can create custom places.\n"
            + "Add a place by the ID another user has given you, or remove\n" + "previously added places.");
      GridDataFactory.fillDefaults().span(2, 1).align(SWT.LEFT, SWT.BOTTOM).grab(false, false).applyTo(desc);
   }


   /**
    * Adds a single-line ID field and an Add button in the two columns. Pressing Add or hitting
    * Enter in the field calls addPlace with the field's text and then clears the field.
    */
   private void addManageControlsAddPlace(final Composite parent) {
      // text
      final Text text = new Text(parent, SWT.SINGLE);
      TextUtil.displayDefaultMessageInText(text, PLACE_ROUTE_TEXT, 1);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(text);

      // button
      final Button add = new Button(parent, SWT.FLAT);
      add.setText("Add");
      add.setAlignment(SWT.CENTER);
      text.addModifyListener(new ModifyListener() {
         @Override
         public void modifyText(ModifyEvent e) {
            // Example: "   " trims to empty and disables Add, the hint text also disables it, and
            // "abc" enables it.
            add.setEnabled(!"".equals(text.getText().trim()) && !PLACE_ROUTE_TEXT.equals(text.getText()));
         }
      });
      SelectionListener selectionListener = new SelectionListener() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            selected();
         }

         private void selected() {
            addPlace(parent.getShell(), text.getText());
            // Clearing fires modifyText, which disables Add again.
            text.setText("");
         }

         @Override
         public void widgetDefaultSelected(SelectionEvent e) {
            selected();
         }
      };
      add.addSelectionListener(selectionListener);
      // also add listener to trigger by clicking enter in the text
      text.addSelectionListener(selectionListener);
      // Starts disabled because the field holds no ID and no modify event has fired yet.
      add.setEnabled(false);
      add.setImage(UIImages.getImage("PLACE_ADD"));
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(add);
   }


   /**
    * Builds the manage panel's table together with its own Select button and a Remove button.
    * Remove deletes the first selected place from the shared collection and is enabled only for a
    * selected place that is not the current default place.
    */
   private void addManageControlsPlaces(Composite parent) {
      final TableViewer viewer = addPlacesViewer(parent);

      Composite buttons = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(buttons);

      final Button select = addSelectBtn(buttons, viewer);

      // remove button
      final Button remove = new Button(buttons, SWT.FLAT);
      remove.setAlignment(SWT.CENTER);
      remove.setText("Remove");
      remove.setImage(UIImages.getImage("REMOVE"));
      remove.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            // Removing from places notifies the listeners, which rebuild the input of both tables.
            places.remove(Selections.getFirstSelected(viewer.getSelection()));
         }
      });
      viewer.addSelectionChangedListener(new ISelectionChangedListener() {
         @Override
         public void selectionChanged(SelectionChangedEvent event) {
            setRemoveBtnEnablement(remove, viewer.getSelection());
         }
      });
      // Sets the starting state for the current, possibly empty, selection.
      setRemoveBtnEnablement(remove, viewer.getSelection());

      GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).applyTo(remove);
      GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).applyTo(select);
   }


   /**
    * Creates a single-selection table over an array snapshot of the places, labelled through
    * WorkbenchLabelProvider, and registers it so the snapshot is rebuilt on each change. The local
    * array named places shadows the field.
    */
   private TableViewer addPlacesViewer(Composite parent) {
      Place[] places = buildViewerInput();
      TableViewer viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
      viewer.setContentProvider(new ArrayContentProvider());
      viewer.setLabelProvider(new WorkbenchLabelProvider());
      viewer.setInput(places);
      listenToPlaces(viewer);
      GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(viewer.getControl());
      return viewer;
   }


   /**
    * Copies the current places into a fresh array; an empty collection gives an empty table.
    */
   private Place[] buildViewerInput() {
      List<Place> places = new ArrayList<Place>();
      addUserDefinedPlaces(places);
      return places.toArray(new Place[places.size()]);
   }


   /**
    * Rebuilds the viewer's input whenever places reports a change. The listener uses asyncExec, so
    * the table is touched on the UI thread even when the change is reported from another thread. A
    * dispose listener unregisters it once the table goes away.
    */
   @SuppressWarnings("deprecation")
   private void listenToPlaces(final TableViewer viewer) {
      final IPlacesListener listener = new IPlacesListener() {
         @Override
         public void placesChanged() {
            viewer.getControl().getDisplay().asyncExec(new Runnable() {
               @Override
               public void run() {
                  viewer.setContentProvider(new ArrayContentProvider());
                  // setInput replaces the whole table content with a new snapshot, so added and
                  // removed places both show.
                  viewer.setInput(buildViewerInput());
               }
            });
         }
      };
      places.addListener(listener);
      viewer.getControl().addDisposeListener(new DisposeListener() {
         @Override
         public void widgetDisposed(DisposeEvent e) {
            places.removeListener(listener);
         }
      });
   }


   /**
    * Reads the place for the ID through placeIo, using the object from getMonsoon. IOException and
    * OfflineException pass on to the caller.
    */
   private Place resolve(PlaceID placeId, IProgressMonitor monitor) throws IOException, OfflineException {
      return placeIo.read(placeId, oma.getMonsoon(), monitor);
   }


   /**
    * Retrieve the current default place id
    *
    * @return the default place id, or the placeholder when offline
    */
   protected PlaceID getDefaultPlaceId() {
      // An OfflineException maps to PlaceID.PLACEHOLDER, so while offline setRemoveBtnEnablement
      // compares selected places against the placeholder.
      try {
         return oma.getMonsoon().getConfiguration().getDefaultPlaceId();
      } catch (OfflineException e) {
         return PlaceID.PLACEHOLDER;
      }
   }


   private void addUserDefinedPlaces(List<Place> collector) {
      collector.addAll(places.getPlaces());
   }


   /**
    * Check whether an element has been selected and if so enable the remove
    * button. Also in case the default place was selected, prohibit removal.
    *
    * @param remove The remove button
    * @param selection The actual selection
    */
   public void setRemoveBtnEnablement(Button remove, ISelection selection) {
      // Example: a selected place whose ID equals the default ID disables Remove, any other
      // selected place enables it, and an empty selection disables it.
      if (!selection.isEmpty()) {
         Place selected = (Place) Selections.getFirstSelected(selection);
         boolean isDefaultPlace = selected.getPlaceID().equals(getDefaultPlaceId());
         remove.setEnabled(!isDefaultPlace);
      } else {
         remove.setEnabled(false);
      }
   }


   private void selectPlace(Place selected) {
      if (selected == null) {
         return;
      }
      // The job is performed on the place's latest slice before the done callback runs.
      SetSlice setPlaceJob = new SetSlice("Setting place for installation", selected.getLatestSlice());
      setPlaceJob.perform();
      doneCallback.done();
   }


   /**
    * Runs the lookup under the workbench progress service. An IOException is wrapped in
    * InvocationTargetException, and handleException logs the failure and shows a warning naming
    * the typed ID. On success the resolved place is added to places, which refreshes the tables.
    */
   private void addPlace(final Shell shell, final String id) {
      new ProgressServiceAdapter(PlatformUI.getWorkbench().getProgressService())
            .execute(new LorrotorRunnable(shell) {
               @Override
               public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                  try {
                     // The field's text is used as the ID without trimming.
                     Place resolved = resolve(new PlaceID(id), monitor);
                     places.add(resolved);
                  } catch (IOException caught) {
                     throw new InvocationTargetException(caught);
                  }
               }

               @Override
               public void handleException(Throwable caught) {
                  UIPlugin.log("An error occured when trying to add a place", caught);
                  MessageDialog
                     .openWarning(shell, "Place not found!", "No place with ID '" + id
                           + "' could be found. Please check for typos and make sure your internet connection works.");
               }
            });
   }
}
