package com.lorrotor.yim.ui.views.inspector;

import com.lorrotor.yim.core.operation.IMediumListener;
import com.lorrotor.yim.core.operation.ITargetListener;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.target.IFeatureListEntry;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.RunTargetWizard;
import com.lorrotor.yim.ui.actions.SaveAsScenario;
import com.lorrotor.uilib.viewer.ExpandDoubleClickListener;
import com.lorrotor.yim.ui.views.FeatureDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.update.core.IFeatureReference;
import org.osgi.framework.Version;

/**
 * The Inspector view, showing the features installed in the target Eclipse below a "Features"
 * folder, each with the newer versions the target also holds. A filter (preference
 * TARGET_SHOW_UPDATES_ONLY) reduces the list to the features that have a newer version on the
 * install medium. The view id is the class name.
 */
public class InspectorView extends ViewPart {

	/**
	 * One group id is shared by the view menu and the toolbar, marking where other contributions
	 * are inserted.
	 */
	private static final String GROUP_ADDITIONS = "additions"; //$NON-NLS-1$

	/**
	 * Preference keys of the UI plug-in used by this view.
	 */
	private static final String PREF_UPDATES_ONLY = "TARGET_SHOW_UPDATES_ONLY"; //$NON-NLS-1$
	private static final String PREF_ASK_FOR_FILTERS = "TARGET_ASK_FOR_FILTERS"; //$NON-NLS-1$

	/**
	 * Lets every element pass; used when the updates-only filter is off.
	 */
	private static final ViewerFilter NO_FILTER = new ViewerFilter() {
		public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
			return true;
		}
	};

	private final InspectorModel model = new InspectorModel();

	private final ViewerFilter updatesOnlyFilter = new UpdatesOnlyFilter();

	TreeViewer viewer;

	private IAction updatesOnlyAction;

	private IPropertyChangeListener preferencesListener;

	private RefreshListener refreshListener;

	private DragSource dragSource;

	/**
	 * Returns the feature references on the install medium for the features of the target that the
	 * view lists. If the updates-only filter hides some features, the user is asked first whether
	 * to remove the filter.
	 */
	public IFeatureReference[] getFeatures() {
		final String[] featureIds = getFeatureIds();
		final List list = new ArrayList();
		for (int i = 0; i < featureIds.length; i++) {
			// Features that the medium does not offer are left out.
			final IFeatureReference ref = ModelUtil.getFeatureRefFromMedium(featureIds[i]);
			if (ref != null) {
				list.add(ref);
			}
		}
		return (IFeatureReference[])list.toArray(new IFeatureReference[list.size()]);
	}

	/*
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(final Composite parent) {
		viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		viewer.setContentProvider(new InspectorCp());
		viewer.setLabelProvider(new InspectorLp());
		viewer.setSorter(new InspectorSorter());
		viewer.setInput(model);
		getViewSite().setSelectionProvider(viewer);
		viewer.addDoubleClickListener(new FeatureDoubleClickListener(viewer));
		viewer.addDoubleClickListener(new ExpandDoubleClickListener(viewer));
		contributeToActionBars();
		// The listener and the initial filter need the updates-only action, so they come after
		// the action bars.
		createPreferenceListener();
		createRefreshListener();
		refreshUpdatesOnlyFilter();
		createDragSource();
	}

	/*
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		if (dragSource != null) {
			if (!dragSource.isDisposed()) {
				dragSource.dispose();
			}
			dragSource = null;
		}
		if (preferencesListener != null) {
			getUIPrefs().removePropertyChangeListener(preferencesListener);
			preferencesListener = null;
		}
		if (refreshListener != null) {
			OperationManager.getInstance().removeMediumListener(refreshListener);
			OperationManager.getInstance().removeTargetListener(refreshListener);
			refreshListener = null;
		}
		getViewSite().setSelectionProvider(null);
		super.dispose();
	}

	/*
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	private void contributeToActionBars() {
		updatesOnlyAction = createUpdatesOnlyAction();
		final IAction refreshAction = createRefreshAction();
		final IAction saveScenarioAction = createSaveScenarioAction();
		final IAction targetAction = new RunTargetWizard();
		targetAction.setText(UITexts.inspectorView_runTargetWizardText);
		targetAction.setToolTipText(UITexts.inspectorView_runTargetWizardText);

		final IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
		tbm.add(refreshAction);
		tbm.add(updatesOnlyAction);
		tbm.add(new Separator());
		tbm.add(saveScenarioAction);
		tbm.add(targetAction);
		tbm.add(new GroupMarker(GROUP_ADDITIONS));

		final IMenuManager mm = getViewSite().getActionBars().getMenuManager();
		mm.add(refreshAction);
		mm.add(updatesOnlyAction);
		mm.add(new Separator());
		mm.add(saveScenarioAction);
		mm.add(targetAction);
		mm.add(new GroupMarker(GROUP_ADDITIONS));
	}

	private IAction createUpdatesOnlyAction() {
		final IAction result = new Action(UITexts.inspectorView_updatesOnly_actionText, IAction.AS_CHECK_BOX) {
			// A toggle only writes the preference; the preference listener then adds or removes
			// the filter.
			public void run() {
				getUIPrefs().setValue(PREF_UPDATES_ONLY, isChecked());
			}
		};
		result.setToolTipText(UITexts.inspectorView_updatesOnly_actionText);
		result.setImageDescriptor(UIImages.getImageDescriptor("UPDATES_ONLY")); //$NON-NLS-1$
		result.setChecked(isUpdatesOnly());
		return result;
	}

	private IAction createRefreshAction() {
		final IAction result = new Action(UITexts.inspectorView_refresh) {
			public void run() {
				performRefresh();
			}
		};
		result.setToolTipText(UITexts.inspectorView_refresh);
		result.setImageDescriptor(UIImages.getImageDescriptor("REFRESH")); //$NON-NLS-1$
		return result;
	}

	private IAction createSaveScenarioAction() {
		final IAction result = new Action(UITexts.inspectorView_saveScenario) {
			public void run() {
				// The ids are collected when the action runs, so the scenario holds the features
				// listed at that moment.
				new SaveAsScenario(getFeatureIds()).run();
			}
		};
		result.setToolTipText(UITexts.inspectorView_saveScenario);
		result.setImageDescriptor(UIImages.getImageDescriptor("SCENARIO_SAVE_AS")); //$NON-NLS-1$
		return result;
	}

	/**
	 * Returns the ids of the listed features. While the updates-only filter hides features, the
	 * user is asked whether to remove the filter; the answer can be remembered in the preference
	 * TARGET_ASK_FOR_FILTERS.
	 */
	private String[] getFeatureIds() {
		ViewerFilter filter = NO_FILTER;
		// When the filter hides nothing, the unfiltered ids are the same and nobody is asked.
		if (isUpdatesOnly() && model.getFeatureIds(updatesOnlyFilter).length < model.getFeatures().length) {
			if (askToRemoveFilter()) {
				// The preference listener removes the filter from the tree.
				getUIPrefs().setValue(PREF_UPDATES_ONLY, false);
			} else {
				filter = updatesOnlyFilter;
			}
		}
		return model.getFeatureIds(filter);
	}

	private boolean askToRemoveFilter() {
		final IPreferenceStore prefs = getUIPrefs();
		final String answer = prefs.getString(PREF_ASK_FOR_FILTERS);
		boolean result;
		// A remembered answer is ALWAYS (yes) or NEVER (no); anything else asks again.
		if (MessageDialogWithToggle.ALWAYS.equals(answer)) {
			result = true;
		} else if (MessageDialogWithToggle.NEVER.equals(answer)) {
			result = false;
		} else {
			final MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(getSite().getShell(),
					UITexts.inspectorView_filterQuestion_title,
					UITexts.inspectorView_filterQuestion_message,
					UITexts.inspectorView_filterQuestion_toggle,
					false,
					prefs,
					PREF_ASK_FOR_FILTERS);
			result = dialog.getReturnCode() == IDialogConstants.YES_ID;
		}
		return result;
	}

	private void createPreferenceListener() {
		preferencesListener = new IPropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent event) {
				if (PREF_UPDATES_ONLY.equals(event.getProperty())) {
					refreshUpdatesOnlyFilter();
				}
			}
		};
		getUIPrefs().addPropertyChangeListener(preferencesListener);
	}

	private void refreshUpdatesOnlyFilter() {
		final boolean updatesOnly = isUpdatesOnly();
		updatesOnlyAction.setChecked(updatesOnly);
		viewer.getTree().setRedraw(false);
		if (updatesOnly) {
			viewer.addFilter(updatesOnlyFilter);
		} else {
			viewer.removeFilter(updatesOnlyFilter);
		}
		viewer.getTree().setRedraw(true);
	}

	private void createRefreshListener() {
		refreshListener = new RefreshListener();
		OperationManager.getInstance().addMediumListener(refreshListener);
		OperationManager.getInstance().addTargetListener(refreshListener);
	}

	/**
	 * Drops the cached features, so the target is read again, and refreshes the tree.
	 */
	void performRefresh() {
		model.reset();
		viewer.getTree().setRedraw(false);
		viewer.refresh();
		viewer.getTree().setRedraw(true);
	}

	private boolean isUpdatesOnly() {
		return getUIPrefs().getBoolean(PREF_UPDATES_ONLY);
	}

	final IPreferenceStore getUIPrefs() {
		return YIMUI.getDefault().getPreferenceStore();
	}

	//----- Drag and Drop support -----
	private void createDragSource() {
		final int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		dragSource = new DragSource(viewer.getTree(), operations);
		dragSource.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		// The inspector's listener replaces a dragged "Features" folder by all its features.
		dragSource.addDragListener(new InspectorDragSourceListener(viewer, model));
	}

	/**
	 * Keeps a feature of the target only if the medium offers a strictly newer version of it. The
	 * folder node and the version rows always pass.
	 */
	private static class UpdatesOnlyFilter extends ViewerFilter {

		public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
			boolean result = true;
			if (element instanceof IFeatureListEntry) {
				result = isUpdatable((IFeatureListEntry)element);
			}
			return result;
		}

		private boolean isUpdatable(final IFeatureListEntry feature) {
			boolean result = false;
			final IFeatureReference ref = ModelUtil.getFeatureRefFromMedium(feature.getId());
			if (ref != null) {
				try {
					final Version mediumVersion = new Version(ref.getVersionedIdentifier().getVersion().toString());
					final Version installedVersion = new Version(feature.getVersion());
					result = mediumVersion.compareTo(installedVersion) > 0;
				} catch (final CoreException cex) {
					YIMUI.getDefault().getLog().log(cex.getStatus());
				}
			}
			return result;
		}
	}

	private class RefreshListener implements IMediumListener, ITargetListener {

		public void mediumChanged() {
			refreshInUI();
		}

		public void targetChanged() {
			refreshInUI();
		}

		private void refreshInUI() {
			// syncExec blocks the notifying thread until the refresh has finished on the UI
			// thread. Called from the UI thread itself, it runs the refresh directly.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					performRefresh();
				}
			});
		}
	}

}
