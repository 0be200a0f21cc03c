/*
 * A profile customizer page that lists tooling extensions as check controls and turns each check
 * or uncheck into an add or remove on the operation manager's plan. createControls splits the
 * extensions into those without additions and those with additions, lays them out in a vertical
 * scrolled area, and registers a plan listener. That listener pushes the plan's component ids back
 * to every creator, so the checkboxes mirror the plan. modify resolves ids into components and
 * runs a ModifySchedule; on accept, a status label shows a message that is cleared after ten
 * seconds. The customization methods hold no state.
 */
package com.lorrotor.yim.provisioning.internal.toolingpage;

import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.lib.collections.MyCollections;
import com.lorrotor.lib.collections.TypeConverter;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.IPlanListener;
import com.lorrotor.yim.core.operation.IPlanManager;
import com.lorrotor.yim.core.operation.IResolution;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.provisioning.AbstractProfileCustomizerPage;
import com.lorrotor.yim.provisioning.internal.CustomizeInfoExtensions;
import com.lorrotor.yim.provisioning.internal.Extension;
import com.lorrotor.yim.ui.base.YIMHelp;
import com.lorrotor.yim.ui.base.internal.actions.ModifySchedule;
import com.lorrotor.yim.ui.base.internal.actions.ModifySchedule.Mode;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class IncludeToolingPage extends AbstractProfileCustomizerPage implements IControlsCreator,
    IComponentModifier {

  private final List<Extension> wptoolings;
  /**
   * Both fields come from YimPlugin when the page is constructed; the plan manager is also what
   * MyPlanListener reads items from.
   */
  private IPlanManager planManager = YimPlugin.getOperationManager().getPlanManager();
  private IOperationManager oma = YimPlugin.getOperationManager();
  /**
   * Assigned in createControls; the accept callback in modify writes to it, so createControls must
   * have run before any modify is accepted.
   */
  private Label thisHappened;

  @Override
  public String getId() {
    return "tooling";
  }

  public IncludeToolingPage(List<Extension> wptoolings) {
    this.wptoolings = wptoolings;
  }

  @Override
  public void clear() {
  }

  @Override
  public Control createControl(final Composite parent) {
    // The page's controls go into a new composite, so createControls can set that composite's
    // layout without touching the caller's parent.
    Composite result = new Composite(parent, SWT.NONE);
    createControls(result);
    return result;
  }

  @Override
  public void createControls(final Composite parent) {
    // One listener per createControls call, bound to the parent's display so planChanged can
    // update widgets whatever thread fires it.
    final MyPlanListener listener = new MyPlanListener(parent.getDisplay());
    // build list of creators
    List<IControlsCreator> singleCreators = new ArrayList<IControlsCreator>(); // with no additions
    List<IControlsCreator> additionsCreators = new ArrayList<IControlsCreator>(); // with additions
    for (Extension each : wptoolings) {
      CustomizeInfoExtensions[] extensions = CustomizeInfoExtensions.createExtensions(each);
      // Extensions with no additions get a single checkbox; the others get one button per
      // addition. Both kinds are registered with the listener.
      if (extensions.length == 0) {
        SingleExtensionControlsCreator creator = new SingleExtensionControlsCreator(this, each);
        singleCreators.add(creator);
        listener.add(creator);
      } else {
        ExtensionWithAdditionsControlsCreator creator = new ExtensionWithAdditionsControlsCreator(
            this, each, extensions);
        additionsCreators.add(creator);
        listener.add(creator);
      }
    }
    // 2 columns
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
    createDescription(parent);

    // Create a scrolled composite that will scroll vertically.
    ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL);
    GridDataFactory.fillDefaults().grab(true, true).align(GridData.FILL, GridData.FILL)
        .applyTo(sc);

    // Create a control under the scrolled composite.
    Composite scrolled = new Composite(sc, SWT.NONE);

    final GridLayout layout = new GridLayout(1, false);
    layout.verticalSpacing = 8;
    scrolled.setLayout(layout);
    // Add components
    createAllControls(scrolled, singleCreators);
    // Add addition components
    createAllControls(scrolled, additionsCreators);
    // This filler grabs the extra vertical space, pushing the status label to the bottom of the
    // content.
    Label space = new Label(scrolled, SWT.NONE);
    space.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    this.thisHappened = new Label(scrolled, SWT.NONE);
    this.thisHappened.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    this.thisHappened.setForeground(scrolled.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
    // set the content for the scrolled composite
    sc.setContent(scrolled);
    // The minimum size is computed after every child exists, so the vertical scroll bar appears
    // once the viewport is shorter than the full content.
    configureScrolledComposite(sc, scrolled.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    // bottom row - contains help link button
    Control helpButton = new YIMHelp(YimPlugin.getOperationManager().getMonsoon())
    .addHelpButton(parent, "com.lorrotor.yim.provisioning_includeTooling");
    GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEAD, SWT.TOP)
        .applyTo(helpButton);
    // add a listener to the plan manager, find out if it changed
    planManager.addPlanListener(listener);
    parent.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent event) {
        planManager.removePlanListener(listener);
      }
    });
  }

  private void createDescription(final Composite parent) {
    Label description = new Label(parent, SWT.WRAP);
    GridDataFactory.fillDefaults().align(GridData.FILL, SWT.TOP).span(2, 1).grab(true, false)
    .applyTo(description);
    description.setText("Select the Workspace Provisionings you want to enable for this profile.");
  }

  private void configureScrolledComposite(ScrolledComposite sc, Point contentSize) {
    // Set the minimum size
    sc.setExpandVertical(true);
    sc.setExpandHorizontal(true);
    // The content expands to fill the viewport but never shrinks below its computed size; below
    // that size, scrolling takes over.
    sc.setMinSize(contentSize);
    sc.setAlwaysShowScrollBars(false);
  }

  private void createAllControls(Composite parent, List<IControlsCreator> creators) {
    for (IControlsCreator each : creators) {
      // Each creator gets its own composite because each sets that composite's layout: two columns
      // for additions, one for single extensions.
      Composite myParent = new Composite(parent, SWT.NONE);
      GridDataFactory.fillDefaults().align(GridData.FILL, SWT.TOP).grab(true, false)
          .applyTo(myParent);
      each.createControls(myParent);
    }
  }

  @Override
  public void modify(final String[] requiredIUIds, final String provisioningType, Shell shell, boolean add,
      final IRunnableWithProgress onDeny) {
    final Display display = shell.getDisplay();
    Mode mode;
    // The add flag picks the mode: true gives Mode.ADD, false gives Mode.REMOVE.
    if (add) {
      mode = Mode.ADD;
    }
    else {
      mode = Mode.REMOVE;
    }
    final Mode fmod = mode;
    IMonsoon monsoon = oma.getMonsoon();
    // The ids are resolved against the operation manager's slice into a set of components, which
    // becomes the array passed to the schedule.
    Set<IMonsoonComponent> installables = monsoon
        .resolveSliceItems(oma.getSlice(), Arrays.asList(requiredIUIds));
    IMonsoonComponent[] installablesAsArr = installables.toArray(
        new IMonsoonComponent[installables.size()]);
    IRunnableWithProgress onAccept = new IRunnableWithProgress() {
      @Override
      public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // The message is built here, but the label is changed only inside syncExec on the
        // display's thread.
        final String msg = createStatusMsg(provisioningType, fmod);
        display.syncExec(new Runnable() {
          @Override
          public void run() {
            thisHappened.setText(msg);
          }
        });
        // Clearing happens on a new thread, so this callback returns without waiting out the
        // delay.
        clearStatusAfterAWhile(display, msg);
      }

      private void clearStatusAfterAWhile(final Display display, final String msg) {
        new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              // The delay is 10000 ms, which is ten seconds.
              int delayTimeInMs = 10000;
              Thread.sleep(delayTimeInMs);
            }
            catch (InterruptedException e) {
              // thread was interrupted. nothing to do.
            }
            // The display may have been disposed during the wait, in which case there is nothing
            // left to update.
            if (display.isDisposed()) {
              return;
            }
            display.syncExec(new Runnable() {
              @Override
              public void run() {
                clearTextFromLabel(thisHappened, msg);
              }

              private void clearTextFromLabel(Label lbl, String msg) {
                // The label is cleared only if it still shows this exact message. For example, if
                // A is added at 0 s and B is removed at 5 s, A's thread finds B's text at 10 s and
                // leaves it; B's thread then clears it at 15 s.
                if (!lbl.isDisposed() && msg.equals(lbl.getText())) {
                  lbl.setText(""); // nullify status
                }
              }
            });
          }
        }).start();
      }
    };
    // No profiles are passed, only the resolved components, with the mode and both callbacks.
    new ModifySchedule(new ILorrotorProfile[0], installablesAsArr, onAccept, onDeny, shell, mode)
    .run();
  }

  private String createStatusMsg(String provisioningType, Mode mode) {
    String msg;
    // For example, a provisioningType of "X" with ADD gives "X provisioning tooling was added to
    // the installation."
    if (mode == Mode.ADD) {
      msg = provisioningType + " provisioning tooling was added to the installation.";
    }
    else {
      msg = provisioningType + " provisioning tooling was removed from the installation.";
    }
    return msg;
  }

  @Override
  public ILorrotorProfileConfiguration getCustomization() {
    // The page contributes an empty configuration and always reports OK; the setters and merge
    // ignore their input.
    return LorrotorProfileConfiguration.EMPTY;
  }

  @Override
  public IStatus getStatus() {
    return Status.OK_STATUS;
  }

  @Override
  public void mergeCustomizations(ILorrotorProfileConfiguration customization) {
  }

  @Override
  public void setCustomization(ILorrotorProfileConfiguration customization) {
  }

  @Override
  public void setReadOnly(boolean isReadOnly) {
  }

  private class MyPlanListener implements IPlanListener {
    /**
     * Filled through add during createControls, before the listener is registered with the plan
     * manager.
     */
    private List<IFeatureIdDriven> driven = new ArrayList<IFeatureIdDriven>();

    private final Display display;

    public MyPlanListener(Display display) {
      this.display = display;
    }

    @Override
    public void planChanged() {
      // For each registered creator, the plan items are fetched again and mapped to their ids.
      // applyIds then runs on the display thread, and syncExec blocks until it finishes.
      for (final IFeatureIdDriven each : driven) {
        IMonsoonComponent[] toInstall = planManager.getItems();
        final List<String> ids = MyCollections.convert(toInstall,
            new TypeConverter<IMonsoonComponent, String>() {
              @Override
              public String convert(IMonsoonComponent item) {
                return item.getId();
              }
            });
            display.syncExec(new Runnable() {
              @Override
              public void run() {
                each.applyIds(ids.toArray(new String[ids.size()]));
              }
            });
      }
    }

    @Override
    public void resolutionChanged(IResolution currentResolution) {
    }

    public void add(IFeatureIdDriven featureIdDriven) {
      driven.add(featureIdDriven);
    }
  }
}
