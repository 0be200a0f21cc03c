/*
 * Shows the profile tree inside a stack layout that switches between the tree and a wrapped
 * message label, depending on whether the tree has any top-level items. The constructor builds the
 * tree first, because the context menu, listeners and drag source all attach to its Tree, and then
 * calls reorderStack to pick the initial top control. One RefreshViewListener is subscribed to
 * login, profile and medium events. It and setSlice refresh the viewer asynchronously on the
 * display thread and rerun reorderStack, so the empty message tracks the content. Listener
 * registrations and the drag source are released through dispose listeners on this composite.
 */
package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.client.common.model.ConfigurationProvider;
import com.lorrotor.lib.collections.ITypeConverter;
import com.lorrotor.lib.collections.MyCollections;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.services.ILoginListener;
import com.lorrotor.model.services.ILoginManager;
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

/**
 * Creates the profile tree.
 * 
 */
class ProfileViewer extends Composite {

	/**
	 * Created in createScenarioList and dereferenced by every later setup step, so it must be
	 * assigned before they run.
	 */
	private TreeViewer treeViewer;
	private StackLayout stackLayout;
	/**
	 * Composite holding the empty-tree label; it shares the stack parent with the tree so the
	 * StackLayout can swap between the two.
	 */
	private Control emptyTreeMessage;

	/**
	 * Creates all controls.
	 * Listeners are registered so the tree refreshes as profiles, login state
	 * or the medium change.
	 */
	ProfileViewer(Composite parent, IWorkbenchPart part) {
		super(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		setLayout(gl);
		Composite stackComposite = new Composite(this, SWT.NONE);
		this.stackLayout = new StackLayout();
		this.stackLayout.marginHeight = 0;
		this.stackLayout.marginWidth = 0;
		stackComposite.setLayout(this.stackLayout);
		stackComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The order matters: createListeners, createContextMenu and createDragSource all use
		// treeViewer, so calling them before this line would throw a NullPointerException.
		createScenarioList(stackComposite);
		this.emptyTreeMessage = createEmptyTreeMessage(stackComposite);
		createListeners();
		createContextMenu(part);
		createDragSource();
		
		// A StackLayout shows nothing until topControl is set, so this call needs both the tree
		// and the message control to exist.
		reorderStack();
	}
	
	TreeViewer getViewer() {
		return this.treeViewer;
	}

	/**
	 * Creates the message displayed as the profile tree is empty.
	 * @param parent The parent control.
	 * @return The new message control.
	 */
	private Control createEmptyTreeMessage(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		result.setLayout(gridLayout);
		Label label = new Label(result, SWT.WRAP);
		label.setLayoutData(new GridData(GridData.FILL_BOTH));
		label.setText(UITexts.scenarioViewer_emptyMessage);
		return result;
	}

	/**
	 * Initializes the context menu of the profile tree.
	 * It handles adding profiles to the schedule.
	 * @param part The workbench part.
	 */
	private void createContextMenu(IWorkbenchPart part) {
		
		MenuManager manager = new MenuManager();
		// The menu is emptied before each showing, so menuAboutToShow rebuilds it from whatever is
		// selected at that moment.
		manager.setRemoveAllWhenShown(true);
		Menu ctxMenu = manager.createContextMenu(this.treeViewer.getTree());
		this.treeViewer.getTree().setMenu(ctxMenu);
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager menuManager) {
				ISelection selection = getViewer().getSelection();
				boolean showAddToSchedule = showAddToSchedule(selection);
				// The standard "additions" marker gives actions contributed through the site
				// registration below a place to be inserted.
				menuManager.add(new GroupMarker("additions"));
				if (showAddToSchedule) {
					menuManager.add(
						new AddToSchedule(
							ProfileViewer.this.getProfiles(selection),
							ProfileViewer.this.getInstallables(selection),
							getViewer().getControl().getShell()));
				}
			}
		});
		// Registering with the part's site lets other plug-ins contribute actions to this menu,
		// with the tree viewer as the selection provider.
		part.getSite().registerContextMenu(manager, this.treeViewer);
	}

	/**
	 * Checks whether the contextmenu entry "Add to schedule" should be shown.
	 * It isn't if there is a group selected.
	 * @param selection The selection to check
	 * @return True, if everything is fine. False otherwise.
	 */
	private boolean showAddToSchedule(ISelection selection) {
		// Null or non-structured selections, and an empty structured selection, all fall through
		// to true.
		if (selection != null && selection instanceof IStructuredSelection) {
			for (Iterator<?> iterator = ((IStructuredSelection) selection)
				.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				// Returns false as soon as any selected element is one of these three category
				// nodes. TEAM_PROFILES is not checked, so selecting it still shows the entry.
				if (object == ConfigurationProvider.PUBLIC_PROFILES
					|| object == ConfigurationProvider.MANAGED_PROFILES
					|| object == ConfigurationProvider.MY_PROFILES) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Filters the selection for all selected Profiles.
	 * @param sSelection The selection.
	 * @return The selected Profiles, maybe none.
	 */
	private ILorrotorProfile[] getProfiles(ISelection sSelection) {
		// The converter keeps only ILorrotorProfile instances and casts them. For example, a
		// selection of one profile, one group node and one component yields a one-element array.
		Object[] candidates = Selections.getAllSelected(sSelection);
		List<ILorrotorProfile> result = MyCollections.convert(
			candidates,
			new ITypeConverter<Object, ILorrotorProfile>() {
				public boolean canConvert(Object candidate) {
					return candidate instanceof ILorrotorProfile;
				}
				public ILorrotorProfile convert(Object item) {
					return (ILorrotorProfile)item;
				}
		});
		return result.toArray(new ILorrotorProfile[result.size()]);
	}

	/**
	 * Filters the selection for all selected IMonsoonComponent objects.
	 * @param sSelection The selection.
	 * @return The selected IMonsoonComponent objects, maybe none.
	 */
	private IMonsoonComponent[] getInstallables(ISelection sSelection) {
		// Same filtering as getProfiles but for IMonsoonComponent, so a mixed selection splits
		// between the two arrays passed to AddToSchedule.
		Object[] candidates = Selections.getAllSelected(sSelection);
		List<IMonsoonComponent> result = MyCollections.convert(
			candidates, 
			new ITypeConverter<Object, IMonsoonComponent>() {
				public boolean canConvert(Object candidate) {
					return candidate instanceof IMonsoonComponent;
				}
				public IMonsoonComponent convert(Object item) {
					return (IMonsoonComponent)item;
				}
		});
		return result.toArray(new IMonsoonComponent[result.size()]);
	}

	/**
	 * Creates the profile tree
	 * @param parent The parent widget
	 */
	private void createScenarioList(Composite parent) {
		// create the profile viewer
		this.treeViewer = new TreeViewer(parent, SWT.MULTI);
		// SWT.MULTI on the viewer above allows several elements to be selected, which is why the
		// context menu action receives arrays.
		GridData gd = new GridData(GridData.FILL_BOTH);
		this.treeViewer.getControl().setLayoutData(gd);
		this.treeViewer.setContentProvider(new ProfilesContentProvider());
		// assign labels
		setLabelProvider(new LabelProvider() {
			// Most elements get their image and text from the workbench adapters. Only the login
			// hint and customization nodes are overridden below, and the wrapped provider is
			// disposed together with this one.
			private LabelProvider wlp = new WorkbenchLabelProvider();
			public void dispose() {
				this.wlp.dispose();
				super.dispose();
			}
			public Image getImage(Object element) {
				Image result = this.wlp.getImage(element);
				// The login hint is matched by identity against the single sentinel object from
				// ProfilesContentProvider.
				if (element == ProfilesContentProvider.LOGIN_HINT) {
					result = UIImages.getImage("OBJ_LOGINREQUIRED");
				} else if (element instanceof ProfileCustomization) {
					result = UIImages.getImage("PROFILE_CONFIGURATION");
				}
				return result;
			}

			public String getText(Object element) {
				String result = this.wlp.getText(element);
				if (element == ProfilesContentProvider.LOGIN_HINT
					|| element instanceof ProfileCustomization) {
					// These nodes provide their own display text through toString, which replaces
					// whatever the workbench provider returned.
					result = element.toString();
				}
				return result;
			}
		});
		this.treeViewer.setSorter(new TemplateSorter());
		// The content provider ignores its input and reads from the plug-in managers, so any
		// non-null placeholder object triggers the initial population.
		this.treeViewer.setInput(new Object());
		// About 100 ms after construction, this job fires one profilesChanged, which queues
		// another refresh and reorderStack once the workbench has settled.
		new UIJob(UITexts.scenarioViewer_refreshJob) {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				new RefreshViewListener().profilesChanged();
				return Status.OK_STATUS;
			}	
		}.schedule(100);
	}
	
	/**
	 * Registers some listeners.
	 */
	private void createListeners() {
		this.treeViewer.addDoubleClickListener(new FeatureDoubleClickListener(this.treeViewer));
		this.treeViewer.addDoubleClickListener(new ExpandDoubleClickListener(this.treeViewer));
		// A single listener instance serves all three managers. The managers are captured as
		// finals so that disposal removes the listener from the same instances it was added to.
		final RefreshViewListener listener = new RefreshViewListener();
		final IProfileManager manager = YimPlugin.getProfileManager();
		final ILoginManager loginManager = YimPlugin.getLoginManager();
		final IOperationManager oma = YimPlugin.getOperationManager();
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

	/**
	 * Creates all aspects of this viewer regarding drag and drop
	 */
	private void createDragSource() {
		// Only plain text is offered as a transfer type; the data itself comes from
		// ViewerDragSourceListener.
		int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		final DragSource dragSource = new DragSource(this.treeViewer.getTree(),
			operations);
		Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
		dragSource.setTransfer(types);
		DragSourceListener listener = new ViewerDragSourceListener(
			this.treeViewer);
		dragSource.addDragListener(listener);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent evt) {
				// The check avoids disposing a drag source that has already been disposed along
				// with the tree.
				if (!dragSource.isDisposed()) {
					dragSource.dispose();
				}
			}
		});
	}
	
	private void reorderStack() {
		Control control;
		// getItemCount counts top-level items only. When offline, getElements returns an empty
		// array, the count is 0 and the message is shown instead of the tree.
		if (this.treeViewer.getTree().getItemCount() > 0) {
			control = this.treeViewer.getControl();
		} else {
			control = this.emptyTreeMessage;
		}
		this.stackLayout.topControl = control;
		// The parent has to be laid out again for a new topControl to take effect.
		control.getParent().layout();
	}
	
	/**
	 * Completes the setup of label provider.
	 * Initializes label decorations here.
	 * @param provider The ILabelProvider to use
	 */
	private void setLabelProvider(ILabelProvider provider) {
		// Wrapping the provider with the workbench decorator manager's decorator lets registered
		// label decorators apply to the tree items.
		ILabelDecorator decorator = PlatformUI.getWorkbench()
			.getDecoratorManager().getLabelDecorator();
		DecoratingLabelProvider decoLp = new DecoratingLabelProvider(provider,
			decorator);
		this.treeViewer.setLabelProvider(decoLp);
	}

	/**
	 * Responsible for listening to changes whether profile, login or slice
	 * wise and refreshing this view.
	 */
	private class RefreshViewListener extends MediumAdapter implements IProfileListener, ILoginListener {

		/**
		 * The control is checked before posting and again inside the runnable, because the widget
		 * may be disposed between the two. asyncExec runs the refresh on the display's UI thread,
		 * whichever thread reported the change.
		 */
		public void profilesChanged() {
			final Control control = ProfileViewer.this.treeViewer.getControl();
			if (!control.isDisposed()) {
				control.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (control.isDisposed()) {
							return;
						}
						ProfileViewer.this.treeViewer.refresh();
						reorderStack();
					}
				});
			}
		}

		/**
		 * Login state changes what the content provider returns (real children or the login hint),
		 * so they trigger the same full refresh.
		 */
		public void stateChanged(boolean isLoggedIn) {
			this.profilesChanged();
		}

		public void mediumChanged(ISlice newSlice) {
			this.profilesChanged();
		}

	}

	/**
	 * The slice argument is not read here. The refresh simply queries the content provider again
	 * and then updates which stack control is shown.
	 */
	public void setSlice(ISlice slice) {
		final Control control = this.treeViewer.getControl();
		if (!control.isDisposed()) {
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					ProfileViewer.this.treeViewer.refresh();
					reorderStack();
				}
			});
		}
	}

}
