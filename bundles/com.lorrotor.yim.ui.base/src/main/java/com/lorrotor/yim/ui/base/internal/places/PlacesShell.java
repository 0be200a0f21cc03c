/*
 * Shows the place chooser in an application-modal, resizable popup shell placed just below a given
 * control. The shell hosts PlacesSelectionControls, whose done callback disposes the shell. While
 * being built, it first hooks a listener that saves the places to disk in a background job on
 * every change. It then loads the stored places and the places from getMyPlaces into the same
 * collection. Cleanup actions, such as removing that listener, collect in disposables and run when
 * the shell is disposed. Callers construct it and then call open.
 */
package com.lorrotor.yim.ui.base.internal.places;

import com.lorrotor.client.common.IPlacesListener;
import com.lorrotor.client.common.Places;
import com.lorrotor.client.common.util.PlacesPersistence;
import com.lorrotor.model.Place;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.uilib.dispose.IDisposable;
import com.lorrotor.uilib.progress.LorrotorRunnable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.progress.ProgressServiceAdapter;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Chooses a place for further activities.
 *
 */
public class PlacesShell {

   private Shell theShell;

   private final Places places;

   /**
    * Cleanup actions run from the shell's dispose listener and from dispose.
    */
   protected Disposables disposables = new Disposables();


   /**
    * Constructor.
    *
    * @param places The places to display.
    * @param parent The shells parent
    * @param orientation The control serving as its orientation.
    */
   public PlacesShell(final Places places, Shell parent, Control orientation) {
      this.places = places;

      theShell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
      // Aligns the popup's left edge with orientation and its top with orientation's bottom edge,
      // using coordinates summed up the parent chain.
      theShell.setLocation(getXonScreen(orientation), getYonScreen(orientation) + orientation.getSize().y);
      // Starting size only; open packs the shell to its preferred size.
      theShell.setSize(180, 250);
      Composite contentsParent = new Composite(theShell, SWT.BORDER);
      theShell.setLayout(new FillLayout());
      PlacesSelectionControls content = new PlacesSelectionControls(places, new IDone() {
         public void done() {
            dispose();
         }
      });
      content.createControls(contentsParent);
      // The save listener is hooked before readPlaces, so any change notification raised while
      // loading also schedules a save.
      hookSavePlacesListener(places);
      readPlaces(theShell);
      theShell.addDisposeListener(new DisposeListener() {
         @Override
         public void widgetDisposed(DisposeEvent e) {
            disposables.dispose();
         }
      });
      theShell.addControlListener(new ControlAdapter() {
         @Override
         public void controlResized(ControlEvent e) {
            // computeSize(-1, -1) gives the preferred size with no hints; the resize is then held
            // at no less than that size.
            Point minimum = theShell.computeSize(-1, -1);
            theShell.setSize(cutAtMinimum(minimum, theShell.getSize()));
         }
      });
   }


   /**
    * Saves on every change to places and registers removal of the listener in disposables.
    */
   private void hookSavePlacesListener(final Places places) {
      final IPlacesListener listener = new IPlacesListener() {
         @Override
         public void placesChanged() {
            storePlaces();
         }
      };
      places.addListener(listener);
      disposables.add(new IDisposable() {
         @Override
         public void dispose() {
            places.removeListener(listener);
         }
      });
   }


   /**
    * Loads the stored places and then adds each place from getMyPlaces, all under the progress
    * service. It returns the same Places it filled, which the constructor does not use.
    */
   private Places readPlaces(Shell parentShell) {
      new ProgressServiceAdapter(PlatformUI.getWorkbench().getProgressService())
            .execute(new LorrotorRunnable(parentShell) {
               @Override
               public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                  PlacesPersistence.loadFromDisk(places, monitor);
                  IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
                  for (Place each: monsoon.getMyPlaces()) {
                     places.add(each);
                  }
               }
            });

      return places;
   }


   /**
    * Storing the user defined places.
    */
   private void storePlaces() {
      // Writes the whole collection in a Job, away from the UI thread. Each change schedules its
      // own write, and the job always reports OK.
      Job job = new Job("Save user defined places") {
         @Override
         protected IStatus run(IProgressMonitor monitor) {
            PlacesPersistence.writeToDisk(places, monitor);
            return Status.OK_STATUS;
         }
      };
      job.schedule();
   }


   /**
    * Sums the x of orientation and of every ancestor. Example: a control at x 10 in a composite at
    * x 5 in a shell at x 100 gives 115.
    */
   private int getXonScreen(Control orientation) {
      int result = orientation.getLocation().x;
      Composite parent = orientation.getParent();
      while (parent != null) {
         result += parent.getLocation().x;
         parent = parent.getParent();
      }
      return result;
   }


   /**
    * Sums y the same way. For each Shell ancestor it also subtracts the y of computeTrim over the
    * client area. That y lies above the client area by the top trim, so subtracting it moves the
    * result below the title bar. Example: control y 20, shell y 100 and trim y -30 give 150.
    */
   private int getYonScreen(Control orientation) {
      int result = orientation.getLocation().y;
      Composite parent = orientation.getParent();
      while (parent != null) {
         result += parent.getLocation().y;
         if (parent instanceof Shell) {
            Shell parentShell = (Shell) parent;
            Rectangle trim =
                  parentShell.computeTrim(parentShell.getClientArea().x, parentShell.getClientArea().y,
                        parentShell.getClientArea().width, parentShell.getClientArea().height);
            result += -1 * trim.y;
         }
         parent = parent.getParent();
      }
      return result;
   }


   /**
    * Open the dialog shell.
    *
    */
   public void open() {
      // pack resizes the shell to its preferred size, replacing the 180 by 250 set in the
      // constructor.
      theShell.pack();
      theShell.open();
   }


   /**
    * Check whether shell is disposed
    *
    * @return true when disposed
    */
   public boolean isDisposed() {
      return theShell.isDisposed();
   }


   /**
    * Dispose the shell and the registered disposables.
    *
    */
   public void dispose() {
      // Invoked by the done callback once a place is chosen or the own-place link is followed.
      theShell.dispose();
      disposables.dispose();
   }


   /**
    * Add a disposable.
    *
    * @param disposable
    */
   public void addDisposable(IDisposable disposable) {
      // Registered actions run when the shell is disposed.
      disposables.add(disposable);
   }


   /**
    * Enlarge wish so that it is at least as big as minimum.
    *
    * @param minimum
    * @param wish
    */
   public static Point cutAtMinimum(Point minimum, Point wish) {
      // Example: minimum (200, 300) and wish (150, 400) give (200, 400).
      return new Point(Math.max(minimum.x, wish.x), Math.max(minimum.y, wish.y));
   }
}
