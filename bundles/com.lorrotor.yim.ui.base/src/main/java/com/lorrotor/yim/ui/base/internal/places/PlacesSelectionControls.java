/*
 * Fills a parent with three parts: a places list that grows to fill the space, a separator line,
 * and a row with an icon, a link to set up an own place, and a help button. The list is a
 * PlacesListControls over the given Places and the operation manager from YimPlugin, reading
 * places through PlaceIO.getDefault(), and it starts on its select panel. The same done callback
 * goes to the list, where it runs after a place is chosen. The link runs an AuthenticatingAction
 * whose runWithLoggedInUser calls it before showing the own-place view.
 */
package com.lorrotor.yim.ui.base.internal.places;

import com.lorrotor.client.common.Places;
import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.model.User;
import com.lorrotor.model.persistence.PlaceIO;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.AuthenticatingAction;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.YIMHelp;
import com.lorrotor.yim.ui.base.internal.views.template.UIUtil;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Controls to select a place, with a shortcut to set up an own place.
 *
 */
@SuppressWarnings("PMD")
public class PlacesSelectionControls implements IControlsCreator {
   /**
    * Called after a place has been chosen or the own-place link has been followed.
    */
   private final IDone doneCallback;
   /**
    * Taken from YimPlugin when the instance is created; it is passed to the list controls.
    */
   private IOperationManager oma = YimPlugin.getOperationManager();
   private Places userSelected;

   /**
    * Constructor.
    *
    * @param userSelected The places to offer for selection.
    * @param doneCallback Call this when done.
    */
   public PlacesSelectionControls(Places userSelected, IDone doneCallback) {
      this.userSelected = userSelected;
      this.doneCallback = doneCallback;
   }

   /**
    * {@inheritDoc}
    */
   public void createControls(Composite parent) {
      // One column: the list area grabs the extra space, while the separator and the shortcut row
      // keep their natural height.
      parent.setLayout(new GridLayout(1, false));

      Composite placesParent = new Composite(parent, SWT.NONE);
      placesParent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
      PlacesListControls placesList = new PlacesListControls(userSelected, oma, doneCallback, PlaceIO.getDefault(),
            placesParent);
      // Puts the select panel on top; the stack shows neither panel until one is chosen.
      placesList.showSelectControls();

      // Separator line with a height hint of 2 pixels, stretched across the width.
      Control s = UIUtil.createSeparatorLine(parent);
      s.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 2).align(SWT.FILL, SWT.CENTER).grab(true, false)
            .create());

      addMyPlaceShortcut(parent);
   }


   /**
    * Defers the done callback to the display's event loop with asyncExec.
    */
   private void done(Display display) {
      display.asyncExec(new Runnable() {
         public void run() {
            doneCallback.done();
         }
      });
   }


   /**
    * Add a shortcut to my place
    *
    * @param parent
    */
   private void addMyPlaceShortcut(final Composite parent) {
      // Three-column row: icon, link and help button.
      Composite myPlaceParent = new Composite(parent, SWT.NONE);
      myPlaceParent.setLayout(new GridLayout(3, false));
      myPlaceParent.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

      Label icon = new Label(myPlaceParent, SWT.NONE);
      icon.setImage(UIImages.getImage("MYPLACE"));
      icon.setLayoutData(GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).create());

      final Font font = JFaceResources.getBannerFont();
      final Link shortcut = new Link(myPlaceParent, SWT.NONE);
      shortcut.setFont(font);
      shortcut.setText("<a>Set up your own Place...</a>");
      shortcut.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            // The action is queued with asyncExec, so it runs after the link's selection handler
            // has returned.
            shortcut.getDisplay().asyncExec(new AuthenticatingAction(YimPlugin.getLoginManager(), parent.getShell()) {
               @Override
               protected void runWithLoggedInUser(User user) {
                  // done is called first, and then the view with the given ID is shown in the
                  // active workbench page and focused. A PartInitException is only logged.
                  doneCallback.done();
                  IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                  try {
                     IViewPart view = page.showView("com.lorrotor.yim.ui.base.internal.places.views.myplace.MyPlaceView");
                     view.setFocus();
                  } catch (PartInitException caught) {
                     UIPlugin.log("Could not open view", caught);
                  }
               }
            });
         }
      });
      shortcut.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false)
            .create());

      // Adds the help button in the row's third column for the given help context ID.
      YIMHelp help = new YIMHelp(YimPlugin.getOperationManager().getMonsoon());
      help.addHelpButton(myPlaceParent, "com.lorrotor.yim.ui.base_places_setup");
   }
}
