/*
 * Builds an SWT panel where the user picks an update strategy with five radio buttons and a slice
 * from a tree whose grouping follows that strategy. Clicking a button changes updateStrategy,
 * marks the profile dirty through InstallState, then rebuilds the tree and reselects a slice. A
 * user selection in the tree can launch a SetSlice job on its own thread. A medium listener
 * registered in the constructor mirrors slice changes made elsewhere into the tree on the UI
 * thread. createControls must run before merge, fillInto or any medium change, since all of them
 * use the tree and buttons; dispose unhooks the listener.
 */
package com.lorrotor.yim.ui.base.internal.views.template;

import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;
import com.lorrotor.yim.ui.base.internal.views.template.slicetree.SliceGrouping;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.LorrotorProfile.UpdateStrategy;
import com.lorrotor.uilib.Selections;
import com.lorrotor.uilib.dispose.Disposables;
import com.lorrotor.uilib.dispose.IDisposable;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.SliceUtil;
import com.lorrotor.yim.core.operation.MediumAdapter;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.YIMHelp;
import com.lorrotor.yim.ui.base.internal.jobs.SetSlice;
import com.lorrotor.yim.ui.base.internal.views.template.slicetree.SliceTreeLabelProvider;
import com.lorrotor.yim.ui.base.internal.views.template.slicetree.SlicesAsTreeContentProvider;
import com.lorrotor.yim.ui.base.templates.InstallState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPartSite;
import org.osgi.framework.Version;

public class UpdateStrategyControls implements IControlsCreator {


	private TreeViewer tv;
	/**
	 * Key under which each radio button stores its UpdateStrategy via setData; hookChoice and
	 * selectButtonWithStrategy read it back with the same key.
	 */
	private String UPDATESTRATEGY = "UPDATESTRATEGY";
	/**
	 * Starts at SERVICE, so createControls preselects "Stick to a minor release" unless merge or a
	 * click changes it first.
	 */
	protected UpdateStrategy updateStrategy = UpdateStrategy.SERVICE;
	private List<Button> radioButtons;
	private Disposables disposables = new Disposables();
	private Button sticky;
	/**
	 * Stays true unless initStickyEnabled reads a different value from the configuration.
	 */
	private boolean stickyEnabled = true;
	private final InstallState dirtyPropagator;
	/**
	 * ID string of the slice treated as chosen; null until a medium change arrives or
	 * updateSelectedSlice fills it from the newest slice in the tree.
	 */
	private String currentSlice = null;
	private SlicesAsTreeContentProvider slicesAsTreeContentProvider;
	/**
	 * treeRoot and currentPlace cache the built tree and the place it came from, so setSlices
	 * rebuilds only when the place changes.
	 */
	private SliceGrouping treeRoot;
	private Place currentPlace;
	private Label description;
	/**
	 * True while code rather than the user moves the tree selection; the selection listener then
	 * updates currentSlice without launching SetSlice.
	 */
	private boolean disableUpdates = false;

	/**
	 * Both calls use oma, so it must be non-null here.
	 */
	public UpdateStrategyControls(IWorkbenchPartSite site, final IOperationManager oma,
			InstallState dirtyPropagator) {
		this.dirtyPropagator = dirtyPropagator;
		hookSliceChangeListener(oma);
		initStickyEnabled(oma);
	}

	private void hookSliceChangeListener(final IOperationManager oma) {
		// Display.getCurrent returns the display of the calling thread, so the constructor must
		// run on the UI thread for the later syncExec to reach the tree.
		final Display display = Display.getCurrent();
		final MediumAdapter listener = new MediumAdapter() {
			@Override
			public void mediumChanged(final ISlice newSlice) {
				// Ignores a change to the slice already shown, such as the medium change caused by
				// a SetSlice this view launched, because the selection listener sets currentSlice
				// before starting it.
				if (currentSlice != null && currentSlice.equals(newSlice.getSliceID().getID())) {
					return;
				}
			
				// syncExec blocks the notifying thread until the tree has been rebuilt on the UI
				// thread.
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						try{
							// The selection made below must not start another SetSlice; the
							// finally block clears the flag even if rebuilding throws.
							disableUpdates = true;
							currentSlice = newSlice.getSliceID().getID();
							updateSliceList();
							updateSelectedSlice();
						} finally {
							disableUpdates = false;
						}
					}
				});
			}
		};

		oma.addMediumListener(listener);
		// Queues the listener removal so dispose() unhooks it from the operation manager.
		disposables.add(new IDisposable() {
			@Override
			public void dispose() {
				oma.removeMediumListener(listener);
			}
		});
	}

	@Override
	public void createControls(Composite composite) {
		GridLayoutFactory.fillDefaults().applyTo(composite);
		Composite parent = new Composite(composite, SWT.NONE);
		// The grid has three columns: the button panel spans one column and two rows, the tree
		// spans two columns of the first row, and the help button fills the second-row cell beside
		// the buttons, aligned right.
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL)
				.applyTo(parent);
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(parent);

		Composite left = new Composite(parent, SWT.NONE);
		createRadioButtons(left);
		Composite right = new Composite(parent, SWT.NONE);
		createSliceTree(right);
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.FILL, SWT.FILL).span(1, 2)
				.applyTo(left);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).span(2, 1)
				.applyTo(right);

		YIMHelp help = new YIMHelp(YimPlugin.getOperationManager().getMonsoon());
		Control helpButton = help.addHelpButton(parent,"com.lorrotor.yim.ui.base_updatestrategy");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER)
				.applyTo(helpButton);

		// Passing false only marks the button; the tree is then built and a slice selected exactly
		// once by the next two calls.
		selectButtonWithStrategy(updateStrategy, false);
		updateSliceList();
		updateSelectedSlice();
	}

	private void createSliceTree(Composite parent) {
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(parent);

		description = new Label(parent, SWT.WRAP);
		description.setText("Initial slice:");

		Tree tree = new Tree(parent, SWT.BORDER | SWT.V_SCROLL);
		tv = new TreeViewer(tree);
		tv.setLabelProvider(new SliceTreeLabelProvider());
		slicesAsTreeContentProvider = new SlicesAsTreeContentProvider();
		tv.setContentProvider(slicesAsTreeContentProvider);
		tv.setComparator(new ViewerComparator());
		// In STICKY mode only single slices may be selected: clicking a grouping clears the tree
		// and restores the last slice picked, and previousSelection is tracked only in that mode.
		tv.addSelectionChangedListener(new ISelectionChangedListener() {
			
			ISlice previousSelection = null;
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object firstSelected = Selections.getFirstSelected(tv.getSelection());
				if (updateStrategy.equals(UpdateStrategy.STICKY) && firstSelected instanceof SliceGrouping) {
					tv.getTree().deselectAll();
					if (previousSelection!=null) {
						tv.setSelection(new StructuredSelection(previousSelection));
					}
					return;
				} else if (updateStrategy.equals(UpdateStrategy.STICKY) && firstSelected instanceof ISlice) {
					previousSelection = (ISlice) firstSelected;
				} else previousSelection = null ;

				// getSelectedSlice maps a grouping to its latest slice, so in grouped modes
				// picking a group counts as choosing its newest slice.
				final ISlice selectedSlice = getSelectedSlice();
				if (selectedSlice != null &&
						!currentSlice.equals(selectedSlice.getSliceID().getID())) {
					currentSlice = selectedSlice.getSliceID().getID();
					if (!disableUpdates) {
						// SetSlice runs on a fresh thread so perform does not block the UI thread,
						// and it starts only for selections the user made.
						new Thread(new Runnable() {
							@Override
							public void run() {
								new SetSlice("Set slice", selectedSlice).perform();

							}
						}).start();
					}
				}
			}
		});
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(tree);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(description);
	}

	private void createRadioButtons(Composite parent) {
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(parent);
		Label label = new Label(parent, SWT.NONE);
		label.setText("Update Strategy");

		Group group = new Group(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(group);
		group.setLayout(new GridLayout());

		radioButtons = new ArrayList<>();

		sticky = addRadioButton(group, "Stick to slice", UpdateStrategy.STICKY, radioButtons);
		sticky.setEnabled(stickyEnabled);
		sticky.setToolTipText("Do not install any updates");

		Button critical = addRadioButton(group, "Stick to a service release",
				UpdateStrategy.CRITICAL, radioButtons);
		critical.setToolTipText("From version 3.6.1.100, upgrade to 3.6.1.101, but not to 3.6.2");

		Button service = addRadioButton(group, "Stick to a minor release", UpdateStrategy.SERVICE,
				radioButtons);
		service.setToolTipText("From version 3.6.1.x, upgrade to 3.6.2, but not to 3.7");

		Button minor = addRadioButton(group, "Stick to a major release", UpdateStrategy.MINOR,
				radioButtons);
		minor.setToolTipText("From version 3.6.x, upgrade to 3.7.x, but not to 4.0");

		Button everything = addRadioButton(group, "Always install the latest version",
				UpdateStrategy.ALL, radioButtons);
		everything.setToolTipText("Install any stable updates without restriction to version paths");
		hookChoice(radioButtons);
	}

	private void setSelectedSlice(Place place, String sliceID) {
		// In STICKY mode an exact ID match in the place is used; otherwise sliceID is parsed as an
		// OSGi Version, and parseVersion throws IllegalArgumentException for text that is not a
		// version.
		if (updateStrategy.equals(UpdateStrategy.STICKY)) {
			ISlice selectedSlice = null;
			Collection<ISlice> slices = place.getSlices();
			for (ISlice slice : slices) {
				if (slice.getSliceID().getID().equals(sliceID)) {
					selectedSlice = slice;
					break;
				}
			}

			if (selectedSlice == null && treeRoot != null) {
				Version v = Version.parseVersion(sliceID);
				SliceGrouping selectedGroup = ((SliceGrouping) tv.getInput()).getSelection(v,
						updateStrategy);
				selectedSlice = selectedGroup.getLatestSlice();
			}
			// Setting the selection notifies the tree's selection listener, which may launch
			// SetSlice unless disableUpdates is set; true also scrolls the item into view.
			tv.setSelection(new StructuredSelection(selectedSlice), true);
			currentSlice = selectedSlice.getSliceID().getID();
		} else {
			Version v = Version.parseVersion(sliceID);
			
			SliceGrouping selectedGroup = null;

			selectedGroup = ((SliceGrouping) tv.getInput()).getSelection(v,
					updateStrategy);
			
			// The tree is disabled for ALL and MAJOR, so the root node proxy is selected as a
			// whole instead of a single group.
			if ( updateStrategy.equals(UpdateStrategy.ALL) || updateStrategy.equals(UpdateStrategy.MAJOR)){
				tv.setSelection(new StructuredSelection(selectedGroup.getRootNodeProxy(treeRoot)  ), true);
			} else tv.setSelection(new StructuredSelection(selectedGroup), true);
			
			// currentSlice becomes the group's latest slice, not the requested ID; for example, a
			// saved ID whose group reports a newer latest slice is replaced by that newer ID.
			currentSlice = selectedGroup.getLatestSlice().getSliceID().getID();
		}
		tv.getTree().setFocus();
	}

	private void setSlices(Place slices) {
		// Rebuilds on the first call or when the place differs by equals from the cached one;
		// otherwise the existing tree input is kept.
		if (treeRoot == null || !slices.equals(currentPlace)) {
			this.treeRoot = computeSliceTree(slices.getSlices());
			tv.setInput(treeRoot);
			this.currentPlace = slices;
		}
	}

	private SliceGrouping computeSliceTree(Collection<ISlice> slices) {
		SliceGrouping root = new SliceGrouping(null);
		for (ISlice iSlice : slices) {
			// Slices in the UNSTABLE stage never enter the tree, so they cannot be selected or
			// become a group's latest slice.
			if (!iSlice.getStage().equals(ISlice.Stage.UNSTABLE) ){
				root.insert(iSlice);
			}
		}
		return root;
	}
	
	private void updateSliceList() {
		
		PlaceID placeID = YimPlugin.getOperationManager().getPlace();
		setSlices(SliceUtil.getPlace(placeID, YimPlugin.getOperationManager().getMonsoon()));
		// The content provider regroups the same tree for the new strategy, and the tree is
		// cleared and collapsed before refresh so no stale selection or expansion survives.
		slicesAsTreeContentProvider.setStrategy(updateStrategy);
		tv.getTree().deselectAll();
		tv.collapseAll();
		tv.refresh();
		if ((updateStrategy == UpdateStrategy.ALL) || (updateStrategy == UpdateStrategy.MAJOR)) {
			tv.getTree().setEnabled(false);
		} else {
			tv.getTree().setEnabled(true);
		}
		
		String text = getUpdateStrategyText(updateStrategy);
		description.setText(text);
	}

	private void updateSelectedSlice() {
		if (currentSlice == null) {
			// When no slice was chosen yet, the newest slice of the whole tree is used.
			currentSlice = treeRoot.getLatestSlice().getSliceID().getID();
		}
		setSelectedSlice(currentPlace, currentSlice);
	}

	private void hookChoice(List<Button> radioButtons) {

		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event both to the radio button being checked and to the
				// one being unchecked; the getSelection test ignores the unchecking event.
				Button source = (Button) e.getSource();
			
				if (source.getSelection()) {

					UpdateStrategy newChoice = (UpdateStrategy) source.getData(UPDATESTRATEGY);
					// Clicking the already-selected strategy neither marks the profile dirty nor
					// rebuilds the tree.
					boolean changed = newChoice != updateStrategy;
					updateStrategy = newChoice;
					if (changed) {
						updateDirtyState();
						updateSliceList();
						updateSelectedSlice();
					}
				}
			}
		};

		for (Button button : radioButtons) {
			button.addSelectionListener(listener);
		}
	}

	private void updateDirtyState() {
		if (dirtyPropagator != null) {
			dirtyPropagator.changed();
		}
	}

	private String getUpdateStrategyText(UpdateStrategy updateStrategy) {
		// SERVICE and MINOR share a prompt, MAJOR and ALL share one, and default covers any other
		// constant.
		switch (updateStrategy) {
		
		case STICKY:
			return "Choose the Slice you would like to stick to. Lorrotor will never perform updates:";
		case CRITICAL:							
			return "Choose the Eclipse service release you would like to stick to:";
		case SERVICE:
		case MINOR:
			return "Choose the Eclipse version you would like to stick to:";
		case MAJOR:
		case ALL:
			return "The latest Eclipse version will always be intalled:";
		default:
			return "Initial slice:";
		}
	}
	
	
	private Button addRadioButton(Composite parent, String text, UpdateStrategy strategy,
			List<Button> collector) {
		Button result = new Button(parent, SWT.RADIO);
		result.setText(text);
		collector.add(result);
		result.setData(UPDATESTRATEGY, strategy);
		return result;
	}

	/**
	 * Removes the medium listener; the widgets are disposed with their parent composite.
	 */
	public void dispose() {
		this.disposables.dispose();
	}

	/**
	 * When the tree has no selection, the last known currentSlice ID is written instead.
	 */
	public void fillInto(LorrotorProfile collector) {
		ISlice slice = getSelectedSlice();
		if (slice == null) {
			collector.setSliceID(new SliceID(currentSlice));
		} else {
			collector.setSliceID(slice.getSliceID());
		}
		collector.setUpdateStrategy(updateStrategy);
	}

	/**
	 * Returns a grouping's latest slice, a selected slice itself, or null for an empty or other
	 * selection.
	 */
	private ISlice getSelectedSlice() {
		Object firstSelected = Selections.getFirstSelected(tv.getSelection());
		if (firstSelected instanceof SliceGrouping) {
			return ((SliceGrouping) firstSelected).getLatestSlice();
		}
		if (firstSelected instanceof ISlice) {
			return (ISlice) firstSelected;
		}
		return null;
	}

	/**
	 * Opens the controls in a bare shell and runs the SWT event loop until the shell is closed.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);

		UpdateStrategyControls uc = new UpdateStrategyControls(null, null, null);
		uc.createControls(shell);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	public void merge(ILorrotorProfile profile) {
		// Buttons are updated without a rebuild here, so updateSliceList below rebuilds the tree
		// once for the profile's strategy.
		selectButtonWithStrategy(profile.getUpdateStrategy(), false);
		PlaceID placeID = profile.getPlaceID();
		Place place = SliceUtil.getPlace(placeID, YimPlugin.getOperationManager().getMonsoon());
		SliceID sliceID = profile.getSliceID();

		updateSliceList();
		
		// A slice is selected only when the place resolves and the profile names a defined slice;
		// disableUpdates keeps loading a profile from launching SetSlice.
		if (place != null && !sliceID.equals(SliceID.UNDEFINED)) {
			try {
				disableUpdates = true;
				setSelectedSlice(place, sliceID.getID());
			} finally {
				disableUpdates =false ;
			}
		}
	}

	private void selectButtonWithStrategy(UpdateStrategy newValue, boolean updateSliceList) {
		Iterator<Button> iterator = radioButtons.iterator();
		while (iterator.hasNext()) {
			Button each = iterator.next();
			// Enum constants are compared by identity; updateStrategy changes only when a button
			// carries newValue, so for MAJOR, which no button stores, all buttons are unchecked
			// and the old strategy stays.
			if (each.getData(UPDATESTRATEGY) == newValue) {
				each.setSelection(true);
				updateStrategy = newValue;
			} else {
				each.setSelection(false);
			}
		}
		
		if (updateSliceList) {
			updateSliceList();
			updateSelectedSlice();
		}
	}

	public void updateStickyBtnState(Shell shell){
		// If the configuration disallows sticking but the sticky button is checked, the user is
		// warned, the choice moves to CRITICAL with a full rebuild, and the profile is marked
		// dirty so it gets saved.
		if (!stickyEnabled && sticky.getSelection()) {
			String title="Update Strategy Not Supported";
			String message="'Stick to slice' update strategy is disabled. Update strategy changed to 'Critical updates only'. You need to save your profile.";
			MessageDialog.openWarning(shell,title,message);
			
			selectButtonWithStrategy(UpdateStrategy.CRITICAL, true);
			this.updateDirtyState();
		}
		
		sticky.setEnabled(stickyEnabled);	
	}
	
	private void initStickyEnabled(IOperationManager oma) {
		// Any exception, including one from a null configuration, leaves stickyEnabled at its
		// current value.
		try {
			ILorrotorConfiguration configuration = oma.getMonsoon().getConfiguration();
			stickyEnabled = configuration.getEnableStickToSliceStrategy();
		} catch (Exception e) {
			// keep the default stickyEnabled if the configuration can't be read
		}
		
	}
}
