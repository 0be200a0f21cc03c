/*
 * Provides an abstract view for editing an installation profile. createPartControl fills a list
 * folder with an installed-components tab, an update-strategy tab and optional template
 * configuration controls, then a subclass-supplied button bar. setInput resolves the profile's
 * slice, reading the place when the slice is undefined, and hands the result to SetInput on the
 * workbench progress service. SetInput clears the schedule, sets the slice, adds the resolved
 * components to the plan manager, then merges the profile into each control. Both phases suspend
 * InstallState reactions with ignoreChanges and resume them with reactOnChanges. setInput and
 * clear rely on fields that only createPartControl sets, so it must run first.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.lib.collections.MyCollections;
import com.lorrotor.lib.collections.TypeConverter;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.model.persistence.PlaceIO;
import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.uilib.dispose.IDisposable;
import com.lorrotor.uilib.progress.LorrotorRunnable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.SliceUtil;
import com.lorrotor.yim.core.model.UnresolvableSliceException;
import com.lorrotor.yim.core.operation.PlanException;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.views.LorrotorView;
import com.lorrotor.yim.ui.base.internal.views.schedule.ScheduleControls;
import com.lorrotor.yim.ui.base.progress.ProgressServiceAdapter;
import com.lorrotor.yim.ui.base.templates.ITemplateConfigurationService;
import com.lorrotor.yim.ui.base.templates.InstallState;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public abstract class AbstractEditInstallationView extends LorrotorView implements ISaveablePart2 {

	/**
	 * The operation manager is taken from YimPlugin once, at construction, and every later call
	 * goes through this same reference.
	 */
	private IOperationManager oma = YimPlugin.getOperationManager();
	private ScheduleControls scheduleControls;
	private Disposables disposables = new Disposables();
	private ProfileDataAccess profileDataAccess;
	private ISlice slice;
	private ILorrotorProfile profiles;
	private InstallState installState;
	/**
	 * Becomes true near the end of createPartControl, just before afterInitializing runs, so the
	 * initializer already sees isInitialized() as true.
	 */
	private boolean initialized = false;
	/**
	 * Replaced by setInitializer and run exactly once at the end of createPartControl; a runnable
	 * set after that point is never run by this class.
	 */
	private Runnable afterInitializing = new NullRunnable();
	private UpdateStrategyControls updateStrategyControls;
	private Composite partControl;

	public AbstractEditInstallationView() {
		super(false);
	}

	@Override
	protected void createPartControl(Composite parentComposite, ISlice site) {
		this.slice = site;
		this.partControl = parentComposite;
		ListFolder folder = new ListFolder(parentComposite);
		
		// Registered in disposables so the InstallState is disposed together with the view.
		this.installState = new InstallState(this.getSite());
		this.disposables.add(this.installState);
		// Tab order matters beyond appearance: these two calls create scheduleControls and
		// updateStrategyControls, which ProfileDataAccess receives a few lines below.
		this.addComponentsTab(folder, this.installState);
		this.addUpdateStrategyTab(folder, this.installState);
		
		this.addConfigurationsControls(folder, this.installState);
		
		Composite parent = new Composite(parentComposite, SWT.NULL);
		this.profileDataAccess = new ProfileDataAccess(parentComposite, this.scheduleControls, this.updateStrategyControls);
		IControlsCreator bar = this.createButtonBarCreator(this.profileDataAccess, this.installState);
		bar.createControls(parent);
		// Called only after the button bar exists, so every control built above is in place before
		// InstallState is told initialisation has finished.
		this.installState.initializionDone();
		
		this.initialized = true;
		this.afterInitializing.run();
		
		// The folder's client area takes all spare space in both directions, while the button bar
		// composite grows only horizontally in the single-column grid.
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(folder.getClientArea());
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(parentComposite);
	}

	protected boolean isInitialized() {
		return this.initialized;
	}

	protected void setInitializer(Runnable runnable) {
		this.afterInitializing = runnable;
	}

	private void addUpdateStrategyTab(final ListFolder ll, final InstallState installState) {
		final ListItem components = new ListItem(ll);
		components.setText("Update Strategy");
		final Control componentsControl = createUpdateStrategyControls(ll.getClientArea(), installState);
		components.setControl(componentsControl);
		components.setImage(UIImages.getImage("UPDATE_STRATEGY"));
	}
	
	private void addComponentsTab(final ListFolder ll, final InstallState installState) {
		final ListItem components = new ListItem(ll);
		components.setText("Installed Components");
		final Control componentsControl = createComponentsControls(ll.getClientArea(), installState);
		components.setControl(componentsControl);
		components.setImage(UIImages.getImage("COMPONENTS"));
	}

	public void reveal(Object element) {
		this.scheduleControls.reveal(element);
	}

	protected abstract IControlsCreator createButtonBarCreator(IProfileDataAccessor profileDataAccessor, InstallState installState);

	/**
	 * Stores the profile for getFeatureIds, then resolves the slice on the calling thread. If
	 * resolution fails, or the resolved slice is undefined, the slice is read from its place
	 * instead. The work with the operation manager runs afterwards through the progress service.
	 */
	protected void setInput(ILorrotorProfile profile) {
		this.profiles = profile;
		SetInput runnable;
		try {
			this.slice = SliceUtil.resolveSliceWithUpdateStrategry(profile, this.oma.getMonsoon(), false);
		} catch (UnresolvableSliceException caught) {
			// Falling back to UNDEFINED sends an unresolvable slice down the same place-reading
			// path as an undefined one.
			this.slice = ISlice.UNDEFINED;
		}
		if (this.slice.isUndefined()) {
			PlaceID placeId = this.slice.getPlaceId();
			// A placeholder place id is swapped for the operation manager's current place before
			// the place is read.
			if (placeId.equals(PlaceID.PLACEHOLDER)) {
				placeId = this.oma.getPlace();
			}
			try {
				Place place = PlaceIO.getDefault().read(placeId,
						this.oma.getMonsoon(),
						new NullProgressMonitor());
				// Looks up the same slice id in the place, with update strategy ALL.
				this.slice = place.getSlice(this.slice.getSliceID(), LorrotorProfile.UpdateStrategy.ALL, false);
			}
			catch (OfflineException caught) {
				// On a read failure the error is reported, but SetInput still runs below with the
				// undefined slice.
				reportPlaceReadFailure(caught);
			}
			catch (IOException caught) {
				reportPlaceReadFailure(caught);
			}
		}
		ProgressServiceAdapter runner = new ProgressServiceAdapter(PlatformUI.getWorkbench().getProgressService());
		// SetInput receives the slice and profile as they are now; later calls to setInput or
		// newSite do not change a run already started.
		runnable = new SetInput(this.oma, this.slice, profile, this.getViewSite().getShell());
		runner.execute(runnable);
	}

	/**
	 * Logs the exception and opens an error dialog that shows its message.
	 */
	private void reportPlaceReadFailure(Exception caught) {
		UIPlugin.log("The place of the installation could not be read", caught); //$NON-NLS-1$
		MessageDialog.openError(this.getViewSite().getShell(), "Installation View",
				"The place of the installation could not be read: " + caught.getMessage());
	}

	@Override
	protected void newSite(ISlice update) {
		this.slice = update;
	}

	@Override
	public void setFocus() {
		// the view's own control, once the slice has been read, takes the focus, and with it the
		// view becomes the active part
		if (this.partControl != null) {
			this.partControl.setFocus();
		}
	}

	/**
	 * Clears the profile data on the display thread with syncExec, which blocks until that
	 * finishes, then clears the operation manager's schedule. Before createPartControl has built
	 * profileDataAccess, only the schedule is cleared.
	 */
	protected void clear() {
		if (this.profileDataAccess != null) {
			this.getSite().getShell().getDisplay().syncExec(new Runnable() {

				public void run() {
					AbstractEditInstallationView.this.profileDataAccess.clearConfig();

				}
			});
		}
		this.oma.clearSchedule();
	}

	/**
	 * Exceptions from loading input are only logged here; the user is not shown a dialog.
	 */
	protected void handleChangedContentException(Throwable caught) {
		UIPlugin.log("An exception occured during setting or merging profile data", caught); //$NON-NLS-1$
	}

	/**
	 * Runs in two phases: run does the model work through rawSetInput, and giveUserFeedback then
	 * pushes the profile into the view's controls.
	 */
	private final class SetInput extends LorrotorRunnable {

		private final IOperationManager oma;
		private final ISlice slice;
		private final ILorrotorProfile profile;

		public SetInput(IOperationManager oma, ISlice slice, ILorrotorProfile profile, Shell parentShell) {
			super(parentShell);
			this.oma = oma;
			this.slice = slice;
			this.profile = profile;
		}

		public void run(IProgressMonitor monitor) throws InvocationTargetException {
			try {
				rawSetInput(monitor);
			} catch (PlanException caught) {
				// Wrapping PlanException lets it leave run, which may only throw
				// InvocationTargetException.
				throw new InvocationTargetException(caught);
			}
		}

		public void handleException(Throwable exception) {
			handleChangedContentException(exception);
		}

		/**
		 * Merges the profile into the schedule controls, the update-strategy controls and the
		 * optional template service while InstallState reactions are suspended. The sticky button
		 * state is updated after reactions resume.
		 */
		public void giveUserFeedback() {
			getInstallState().ignoreChanges();
			scheduleControls.merge(profile);
			updateStrategyControls.merge(profile);
			// The template configuration service is optional, as in addConfigurationsControls.
			ITemplateConfigurationService service = getTemplateConfigService();
			if (service != null) {
				service.merge(AbstractEditInstallationView.this.getSite().getShell().getDisplay(), profile, false);
			}
			getInstallState().reactOnChanges();
			updateStrategyControls.updateStickyBtnState(AbstractEditInstallationView.this.getSite().getShell());
		}

		/**
		 * Clears the view, collects feature ids, sets the slice, resolves the slice items for
		 * those ids and adds them to the plan manager.
		 */
		private void rawSetInput(IProgressMonitor monitor) throws PlanException {
			getInstallState().ignoreChanges();
			monitor.beginTask("Initializing Installation View", 3);
			try {
				AbstractEditInstallationView.this.clear();
				IMonsoon monsoon = this.oma.getMonsoon();
				String[] featureIds = getFeatureIds();
				setSlice(this.slice, monsoon);
				Set<IMonsoonComponent> sliceItems = monsoon.resolveSliceItems(this.slice, Arrays.asList(featureIds));
				this.oma.getInstallManager();
				this.oma.getPlanManager().add(sliceItems.toArray(new IMonsoonComponent[sliceItems.size()]));
			}
			finally {
				monitor.done();
				getInstallState().reactOnChanges();
			}
		}

		private void setSlice(ISlice slice, IMonsoon monsoon) {
			this.oma.setSlice(slice, new NullProgressMonitor());
		}
	}

	/**
	 * Joins the ids of the profile's components with the ids of the explicitly selected objects,
	 * and the set drops duplicates. For example, components a and b plus selected b and c give the
	 * three ids a, b and c, in no fixed order. With no profile the result is empty and selected
	 * ids are not consulted at all.
	 */
	private String[] getFeatureIds() {
		Set<String> result = new HashSet<String>();
		if (this.profiles == null) {
			return new String[0];
		}
		List<ILorrotorInstallable> components = this.profiles.getComponents();
		for (ILorrotorInstallable installable : components) {
			result.add(installable.getId());
		}
		result.addAll(collectSelectedFeatureIds());
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Maps each explicitly selected component to its id, in the order the operation manager
	 * returns them.
	 */
	private List<String> collectSelectedFeatureIds() {
		IMonsoonComponent[] selectedObjects = this.oma.getExplicitlySelectedObjects();
		List<String> featureIds = MyCollections.convert(selectedObjects, new TypeConverter<IMonsoonComponent, String>() {

			public String convert(IMonsoonComponent item) {
				return item.getId();
			}
		});
		return featureIds;
	}

	/**
	 * The template service is optional; when it is present, it builds its controls directly in the
	 * folder.
	 */
	private Control addConfigurationsControls(ListFolder ll, InstallState installState) {
		Composite componentsControl = new Composite(ll.getClientArea(), SWT.NONE);
		ITemplateConfigurationService service = getTemplateConfigService();
		if (service != null) {
			service.createControls(ll, installState);
		}
		componentsControl.setLayout(new FillLayout());
		return componentsControl;
	}

	/**
	 * The service is looked up again on each call, and the caller must handle a null result.
	 */
	private ITemplateConfigurationService getTemplateConfigService() {
		ITemplateConfigurationService service = (ITemplateConfigurationService) YimPlugin.getService(ITemplateConfigurationService.class);
		return service;
	}

	/**
	 * Creates the ScheduleControls with the plugin preference store and registers their disposal
	 * with the view's disposables.
	 */
	private Composite createComponentsControls(Composite parent, InstallState dirtyPropagator) {
		Composite componentsControl = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(componentsControl);

		this.scheduleControls = new ScheduleControls(UIPlugin.getDefault().getPreferenceStore(), getSite(),
				YimPlugin.getOperationManager(), dirtyPropagator);
		this.scheduleControls.createControls(componentsControl);
		this.disposables.add(new IDisposable() {

			public void dispose() {
				AbstractEditInstallationView.this.scheduleControls.dispose();
			}
		});
		return componentsControl;
	}

	/**
	 * Creates the UpdateStrategyControls and registers their disposal like the schedule controls.
	 */
	private Composite createUpdateStrategyControls(Composite parent, InstallState dirtyPropagator) {
		Composite componentsControl = new Composite(parent, SWT.NONE);
		this.updateStrategyControls = new UpdateStrategyControls(getSite(),
				YimPlugin.getOperationManager(), dirtyPropagator);
		this.updateStrategyControls.createControls(componentsControl);
		this.disposables.add(new IDisposable() {

			public void dispose() {
				AbstractEditInstallationView.this.updateStrategyControls.dispose();
			}
		});
		return componentsControl;
	}

	/**
	 * Returns null until createPartControl has run.
	 */
	protected InstallState getInstallState() {
		return this.installState;
	}

	protected ProfileDataAccess getProfileDataAccess() {
		return this.profileDataAccess;
	}

	@Override
	public void dispose() {
		super.dispose();
		this.disposables.dispose();
	}
}
