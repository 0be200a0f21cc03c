/*
 * Shows the user's scenarios and profiles in a multi-select tree, placed in a stack layout that
 * shows either the tree or a wrapped message label when the tree has no top-level items. The
 * constructor builds the tree first because the listeners, context menu and drag source all attach
 * to its control, and then calls reorderStack to pick the visible child. One inner listener class
 * handles login, profile and medium events by posting a refresh followed by reorderStack to the UI
 * thread, and its registrations are removed when this composite is disposed. The context menu is
 * rebuilt on each opening and offers an AddToSchedule action for the selected scenarios and
 * components, unless a profile group node is selected.
 */
package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.client.common.model.IScenario;
import com.lorrotor.model.services.ILoginListener;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.lib.collections.ITypeConverter;
import com.lorrotor.lib.collections.MyCollections;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.uilib.Selections;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.operation.MediumAdapter;
import com.lorrotor.yim.core.profile.IProfileListener;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.services.IProfileManager;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.actions.AddToSchedule;
import com.lorrotor.yim.ui.base.internal.util.ViewerDragSourceListener;
import com.lorrotor.uilib.viewer.ExpandDoubleClickListener;
import com.lorrotor.yim.ui.base.internal.views.FeatureDoubleClickListener;
import com.lorrotor.yim.ui.base.internal.views.schedule.ProfileCustomization;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.UIJob;

class ScenarioViewer extends Composite {
   /**
    * Its topControl decides whether the tree or the empty message is visible, and only
    * reorderStack sets it.
    */
   private StackLayout stackLayout;

   private TreeViewer treeViewer;

   /**
    * Composite holding the empty-state label, shown in place of the tree whenever the tree has
    * zero top-level items.
    */
   private Control emptyTreeMessage;

   ScenarioViewer(Composite parent, IWorkbenchPart part) {
      super(parent, SWT.NONE);

      GridLayout gl = new GridLayout(1, false);
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      setLayout(gl);

      Composite stackComposite = new Composite(this, SWT.NONE);
      stackLayout = new StackLayout();
      stackLayout.marginHeight = 0;
      stackLayout.marginWidth = 0;
      stackComposite.setLayout(stackLayout);
      stackComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

      // The tree must exist before createListeners, createContextMenu and createDragSource run,
      // since each of them uses treeViewer.
      createScenarioList(stackComposite);
      emptyTreeMessage = createEmptyTreeMessage(stackComposite);

      createListeners();
      createContextMenu(part);
      createDragSource();
      // Picks the initial visible child; the delayed UI job and later events call reorderStack
      // again once content arrives.
      reorderStack();
   }

   TreeViewer getViewer() {
      return treeViewer;
   }

   private Control createEmptyTreeMessage(Composite parent) {
      Composite result = new Composite(parent, SWT.NONE);
      GridLayout gridLayout = new GridLayout(1, false);
      gridLayout.marginHeight = 10;
      gridLayout.marginWidth = 10;
      result.setLayout(gridLayout);
      Label label = new Label(result, SWT.WRAP);
      label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      label.setText(UITexts.scenarioViewer_emptyMessage);
      return result;
   }

   private void createContextMenu(IWorkbenchPart part) {
      MenuManager manager = new MenuManager();
      // The menu is emptied before every showing, so menuAboutToShow rebuilds it from the current
      // selection each time.
      manager.setRemoveAllWhenShown(true);

      Menu ctxMenu = manager.createContextMenu(treeViewer.getTree());
      treeViewer.getTree().setMenu(ctxMenu);
      manager.addMenuListener(new IMenuListener() {
         public void menuAboutToShow(IMenuManager menuManager) {
            ISelection selection = getViewer().getSelection();

            boolean showAddToSchedule = showAddToSchedule(selection);

            // The "additions" marker gives contributions registered through registerContextMenu a
            // place in this menu.
            menuManager.add(new GroupMarker("additions"));

            if (showAddToSchedule) {
               // The action gets both the IScenario and the IMonsoonComponent elements of the
               // selection, plus the shell for any dialogs; elements of other types are dropped by
               // the two helpers.
               menuManager.add(new AddToSchedule(
                     getProfiles(selection),
                     getInstallables(selection),
                     getViewer().getControl().getShell()));
            }

         }


      });

      // Registering with the part site lets other plug-ins contribute entries, with treeViewer as
      // the selection provider.
      part.getSite().registerContextMenu(manager, treeViewer);
   }

   /**
    * Determine whether an {@link AddToSchedule} action has to be created or not.
    * Items out of
    * <ul>
    * <li> Public Profiles
    * <li> My Profiles
    * <li> Managed Profiles
    * </ul>
    * must not be selected.
    * @param selection
    * @return true if an AddToSchedule action must be created.
    */
   private boolean showAddToSchedule(ISelection selection) {
      // A null or non-structured selection contains no group nodes, so the action is offered.
      if (selection == null || !(selection instanceof IStructuredSelection))
         return true;

      Iterator<?> iterator = ((IStructuredSelection) selection).iterator();
      while (iterator.hasNext()) {
         Object object = iterator.next();
         // Identity checks against the three group constants: a selection holding a scenario plus
         // My Profiles, for example, suppresses the action entirely.
         if (object == IScenario.PUBLIC_PROFILES || object == IScenario.MANAGED_PROFILES
               || object == IScenario.MY_PROFILES)
            return false;
      }
      return true;
   }

   private IScenario[] getProfiles(ISelection selection) {
      // The converter accepts only IScenario instances and casts them, so other selected elements
      // are skipped.
      Object[] candidates = Selections.getAllSelected(selection);
      List<IScenario> result = MyCollections.convert(candidates, new ITypeConverter<Object, IScenario>() {
         public boolean canConvert(Object candidate) {
            return candidate instanceof IScenario;
         }

         public IScenario convert(Object item) {
            return (IScenario) item;
         }
      });
      return result.toArray(new IScenario[result.size()]);
   }

   private IMonsoonComponent[] getInstallables(ISelection selection) {
      // Same filtering as getProfiles, but keeping IMonsoonComponent elements.
      Object[] candidates = Selections.getAllSelected(selection);
      List<IMonsoonComponent> result = MyCollections.convert(candidates, new ITypeConverter<Object, IMonsoonComponent>() {
         public boolean canConvert(Object candidate) {
            return candidate instanceof IMonsoonComponent;
         }

         public IMonsoonComponent convert(Object item) {
            return (IMonsoonComponent) item;
         }
      });
      return result.toArray(new IMonsoonComponent[result.size()]);
   }

   private void createScenarioList(Composite parent) {
      // SWT.MULTI allows several elements to be selected, which the context menu and drag source
      // pass on together.
      treeViewer = new TreeViewer(parent, SWT.MULTI);
      GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
      treeViewer.getControl().setLayoutData(gd);
      treeViewer.setContentProvider(new ProfilesContentProvider());

      // Delegates to a WorkbenchLabelProvider and overrides image and text for the login hint
      // placeholder and for ProfileCustomization elements; setLabelProvider then wraps it with the
      // workbench decorator.
      setLabelProvider(new LabelProvider() {

         // Owned by this anonymous provider and released in its dispose.
         private LabelProvider wlp = new WorkbenchLabelProvider();

         @Override
         public Image getImage(Object element) {
            Image result = wlp.getImage(element);
            // LOGIN_HINT is matched by identity, so only that exact object gets the login-required
            // image.
            if (element == ProfilesContentProvider.LOGIN_HINT) {
               result = UIImages.getImage("OBJ_LOGINREQUIRED");
            }
            else if (element instanceof ProfileCustomization) {
               result = UIImages.getImage("PROFILE_CONFIGURATION");
            }
            return result;
         }

         @Override
         public void dispose() {
            wlp.dispose();
            super.dispose();
         }

         @Override
         public String getText(Object element) {
            String result = wlp.getText(element);

            // For these two element kinds the text is their own toString rather than the workbench
            // label.
            if (element == ProfilesContentProvider.LOGIN_HINT
                  || element instanceof ProfileCustomization)
               result = element.toString();

            return result;
         }
      });

      treeViewer.setSorter(new ScenarioSorter());
      // A new plain Object serves as the input and carries no data of its own.
      treeViewer.setInput(new Object());

      // Once everything has been loaded, we want to refresh the viewer.
      new UIJob(UITexts.scenarioViewer_refreshJob) {
         @Override
         public IStatus runInUIThread(IProgressMonitor monitor) {
            // Reuses the listener path, so the delayed refresh also runs reorderStack and is
            // skipped if the control was disposed during the 100 ms delay.
            new RefreshViewListener().profilesChanged();
            return Status.OK_STATUS;
         }
      }.schedule(100);
   }

   private void createListeners() {
      // Both double-click listeners receive every double-click, in the order they were added.
      treeViewer.addDoubleClickListener(new FeatureDoubleClickListener(treeViewer));
      treeViewer.addDoubleClickListener(new ExpandDoubleClickListener(treeViewer));

      // refresh the viewer on login, profile and medium changes
      final RefreshViewListener listener = new RefreshViewListener();

      final IProfileManager manager = YimPlugin.getProfileManager();
      final ILoginManager loginManager = YimPlugin.getLoginManager();
      final IOperationManager oma = YimPlugin.getOperationManager();

      // One listener instance is registered with all three managers and removed from the same
      // three on dispose, so the managers keep no reference to a disposed view.
      loginManager.addLoginListener(listener);
      manager.addProfileListener(listener);
      oma.addMediumListener(listener);

      addDisposeListener(new DisposeListener() {

         public void widgetDisposed(DisposeEvent evt) {
            loginManager.removeLoginListener(listener);
            manager.removeProfileListener(listener);
            oma.removeMediumListener(listener);
         }
      });
   }

   private void createDragSource() {
      // Drags allow move, copy and link with text as the only transfer type;
      // ViewerDragSourceListener supplies the dragged data from the viewer.
      int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
      final DragSource dragSource = new DragSource(treeViewer.getTree(), operations);
      Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
      dragSource.setTransfer(types);
      final DragSourceListener listener = new ViewerDragSourceListener(treeViewer);
      dragSource.addDragListener(listener);

      addDisposeListener(new DisposeListener() {
         public void widgetDisposed(DisposeEvent evt) {
            // The drag source is tied to the tree, which may already be disposed, and the drag
            // source with it, when this listener runs.
            if (!dragSource.isDisposed())
               dragSource.dispose();
         }
      });
   }

   /**
    * The default implementation does not create a message for a tree viewer
    * without children, therefore this method sets the required message control,
    * depending on the number of children in the tree.
    */
   private void reorderStack() {
      Control control;

      // getItemCount counts only top-level items, so a single collapsed group node is enough to
      // show the tree.
      if (treeViewer.getTree().getItemCount() > 0)
         control = treeViewer.getControl();
      else
         control = emptyTreeMessage;

      stackLayout.topControl = control;
      // Laying out the stack composite again is what makes the new topControl visible.
      control.getParent().layout();
   }

   private void setLabelProvider(ILabelProvider provider) {
      // The workbench decorator lets registered label decorators add overlays or text to each tree
      // label.
      ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
      DecoratingLabelProvider decoLp = new DecoratingLabelProvider(provider, decorator);
      treeViewer.setLabelProvider(decoLp);
   }

   private class RefreshViewListener extends MediumAdapter implements IProfileListener, ILoginListener {
      /**
       * All three event kinds end here: the refresh is posted with asyncExec so it runs on the UI
       * thread whatever thread raised the event.
       */
      public void profilesChanged() {
         Control control = treeViewer.getControl();
         if (!control.isDisposed()) control.getDisplay().asyncExec(new Runnable() {
            public void run() {
               // Checked again because the control can be disposed between posting the runnable
               // and running it.
               if (treeViewer.getControl().isDisposed())
                  return;
               treeViewer.refresh();
               reorderStack();
            }
         });

      }

      /**
       * Login and logout both change what the tree shows, so the state value itself is not read.
       */
      public void stateChanged(boolean isLoggedIn) {
         // refresh list on login state changes
         profilesChanged();
      }

      public void mediumChanged(ISlice newSlice) {
         profilesChanged();
      }

   }

   /**
    * The slice argument is not read; the call only schedules a refresh of the tree and of the
    * stack choice on the UI thread.
    */
   public void setSlice(ISlice slice) {
      Control control = treeViewer.getControl();
      if (!control.isDisposed()) control.getDisplay().asyncExec(new Runnable() {
         public void run() {
            treeViewer.refresh();
            reorderStack();
         }
      });
   }
}
