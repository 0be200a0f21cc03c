/*
 * Handles an add-all selection by scheduling every feature shown in one of three views: the medium
 * explorer, the scenario view or the inspector view. widgetSelected runs the work under a busy
 * cursor, and getActions builds one action for each of these views that is visible on the active
 * page, in that fixed order. With no visible view it falls back to the medium explorer, with one
 * it runs that action directly, and with several it opens a radio-button dialog and runs the
 * chosen action. Each add method opens its view, reads its features and passes them to
 * AddToSchedule.
 */
package com.lorrotor.yim.ui.components;

import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.AddToSchedule;
import com.lorrotor.yim.ui.views.inspector.InspectorView;
import com.lorrotor.yim.ui.views.medium.MediumExplorer;
import com.lorrotor.yim.ui.views.scenario.ScenarioView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.core.IFeatureReference;

class AddAllSelectionAdapter extends SelectionAdapter {
	
	/**
	 * Caches for the three view classes, filled on first use and shared with the add methods;
	 * their names double as the view ids passed to findView and showView.
	 */
	static Class mediumExplorerClass;
	static Class scenarioViewClass;
	static Class inspectorViewClass;
	
	
	public void widgetSelected(SelectionEvent e) {
		Display display = getActivePage().getWorkbenchWindow().getShell().getDisplay();
		Runnable runnable = createRunnable();
		// BusyIndicator runs the work synchronously on the UI thread while a busy cursor is shown.
		BusyIndicator.showWhile(display, runnable);
	}

	private Runnable createRunnable() {
		Runnable result = new Runnable() {
			public void run() {
				try {
					IAction[] actions = getActions();
					// Example: with only the scenario view visible, one action exists and runs
					// without asking; with the explorer and inspector both visible, the dialog
					// offers two choices.
					switch (actions.length) {
						case 0 : addFromMediumExplorer(); break;
						case 1 : actions[0].run(); break;
						default : askUser(actions); break;
					}
				} catch (PartInitException piEx) {
					// Only the fallback in case 0 can throw here; the listed actions catch and log
					// their own PartInitException.
					YIMUI.getDefault().getLog().log(piEx.getStatus());
				}
			}
		};
		return result;
	}

	private IAction[] getActions() {
		List list = new ArrayList();
		IWorkbenchPage page = getActivePage();
		Class viewClass = mediumExplorerClass;
		if (viewClass == null) {
			try {
				viewClass = Class.forName("com.lorrotor.yim.ui.views.medium.MediumExplorer"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			mediumExplorerClass = viewClass;
		}
		// findView returns only a view already open on the page, and isVisible also requires it to
		// be showing, so an open view hidden behind another tab is not offered.
		IViewPart explorerView = page.findView(viewClass.getName());
		if (isVisible(explorerView)) {
			list.add(new Action(UITexts.ambiguousAddAll_features) {
				public void run() {
					try {
						addFromMediumExplorer();
					} catch (PartInitException piEx) {
						YIMUI.getDefault().getLog().log(piEx.getStatus());
					}
				}
			});
		}
		Class scenarioClass = scenarioViewClass;
		if (scenarioClass == null) {
			try {
				scenarioClass = Class.forName("com.lorrotor.yim.ui.views.scenario.ScenarioView"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			scenarioViewClass = scenarioClass;
		}
		IViewPart scenarioView = page.findView(scenarioClass.getName());
		if (isVisible(scenarioView)) {
			list.add(new Action(UITexts.ambiguousAddAll_scenarios) {
				public void run() {
					try {
						addFromScenarioView();
					} catch (PartInitException piEx) {
						YIMUI.getDefault().getLog().log(piEx.getStatus());
					}
				}
			});
		}
		Class inspectorClass = inspectorViewClass;
		if (inspectorClass == null) {
			try {
				inspectorClass = Class.forName("com.lorrotor.yim.ui.views.inspector.InspectorView"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			inspectorViewClass = inspectorClass;
		}
		IViewPart inspectorView = page.findView(inspectorClass.getName());
		if (isVisible(inspectorView)) {
			list.add(new Action(UITexts.ambiguousAddAll_inspector) {
				public void run() {
					try {
						addFromInspectorView();
					} catch (PartInitException piEx) {
						YIMUI.getDefault().getLog().log(piEx.getStatus());
					}
				}
			});
		}
		// The array order is the order of the radio buttons in the dialog.
		return (IAction[]) list.toArray(new IAction[list.size()]);
	}

	private void askUser(IAction[] actions) {
		// A cancelled dialog yields null, so nothing is added.
		IAction action = openQuestionDialog(actions);
		if (action != null) {
			action.run();
		}
	}

	private IAction openQuestionDialog(IAction[] actions) {
		IAction result = null;
		Shell shell = getActivePage().getWorkbenchWindow().getShell();
		AmbigiousAddAllDialog dialog = new AmbigiousAddAllDialog(this, shell, actions);
		int i = dialog.open();
		// The choice is read only on OK; index starts at 0, so confirming without touching the
		// buttons picks the first action.
		if (i == Window.OK) {
			result = dialog.getAction();
		}
		return result;
	}

	final void addFromMediumExplorer() throws PartInitException {
		IWorkbenchPage page = getActivePage();
		Class viewClass = mediumExplorerClass;
		if (viewClass == null) {
			try {
				viewClass = Class.forName("com.lorrotor.yim.ui.views.medium.MediumExplorer"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			mediumExplorerClass = viewClass;
		}
		// showView opens the explorer if needed, which is why the zero-action case can still add
		// from it; the cast requires the view under this id to be a MediumExplorer.
		MediumExplorer view = (MediumExplorer) page.showView(viewClass.getName());
		IFeatureReference[] featureRefs = view.getFeatures();
		new AddToSchedule(featureRefs).run();
	}

	final void addFromScenarioView() throws PartInitException {
		IWorkbenchPage page = getActivePage();
		Class scenarioClass = scenarioViewClass;
		if (scenarioClass == null) {
			try {
				scenarioClass = Class.forName("com.lorrotor.yim.ui.views.scenario.ScenarioView"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			scenarioViewClass = scenarioClass;
		}
		ScenarioView view = (ScenarioView) page.showView(scenarioClass.getName());
		IFeatureReference[] featureRefs = view.getFeatures();
		new AddToSchedule(featureRefs).run();
	}

	final void addFromInspectorView() throws PartInitException {
		IWorkbenchPage page = getActivePage();
		Class inspectorClass = inspectorViewClass;
		if (inspectorClass == null) {
			try {
				inspectorClass = Class.forName("com.lorrotor.yim.ui.views.inspector.InspectorView"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			inspectorViewClass = inspectorClass;
		}
		InspectorView view = (InspectorView) page.showView(inspectorClass.getName());
		IFeatureReference[] featureRefs = view.getFeatures();
		new AddToSchedule(featureRefs).run();
	}

	/**
	 * Resolved again on each call, so every lookup uses whichever page is active at that moment.
	 */
	private IWorkbenchPage getActivePage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * A null part, meaning the view is not open, counts as not visible.
	 */
	private boolean isVisible(IWorkbenchPart part) {
		if (part != null && getActivePage().isPartVisible(part)) {
			return true;
		}
		return false;
	}

	/**
	 * Modal dialog asking which of several add-all actions to run; getAction returns the chosen
	 * one after OK.
	 */
	static class AmbigiousAddAllDialog extends TitleAreaDialog {

		private final IAction[] actions;
		/**
		 * Index of the selected radio button, written by the button listeners and read by
		 * getAction.
		 */
		int index;

		protected AmbigiousAddAllDialog(final AddAllSelectionAdapter adapter, Shell shell, IAction[] actions) {
			super(shell);
			this.actions = actions;
			setHelpAvailable(false);
		}

		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(UITexts.ambiguousAddAll_title);
		}

		protected Control createDialogArea(Composite parent) {
			setTitle(UITexts.ambiguousAddAll_message);
			setTitleImage(UIImages.getImage("WIZ_INSTALL")); //$NON-NLS-1$

			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout compositeLayout = new GridLayout(1, false);
			compositeLayout.marginWidth = 0;
			compositeLayout.marginHeight = 0;
			composite.setLayout(compositeLayout);
			composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
			composite.setBackground(YIMUI.getBgColor());
			
			createSeparatorLabel(composite);

			Composite grpComposite = new Composite(composite, SWT.NONE);
			grpComposite.setBackground(YIMUI.getBgColor());
			grpComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
			grpComposite.setLayout(new GridLayout(1, false));
			
			Group grpChoices = new Group(grpComposite, SWT.NONE);
			grpChoices.setText(UITexts.ambiguousAddAll_group);
			grpChoices.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
			grpChoices.setLayout(new GridLayout(1, false));
			grpChoices.setBackground(YIMUI.getBgColor());

			for (int i = 0; i < actions.length; i++) {
				final Button button = new Button(grpChoices, SWT.RADIO);
				button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
				button.setText(actions[i].getText());
				// Each button stores its position so that its listener can map it back to the
				// action array.
				button.setData(new Integer(i));
				button.setSelection(i == 0);
				button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						// SWT sends selection events to the radio button being deselected as well
						// as to the one selected, so only the newly selected button updates index.
						if (button.getSelection()) {
							index = ((Integer) button.getData()).intValue();
						}
					}
				});
			}
			applyDialogFont(composite);
			return composite;
		}
		
		/**
		 * Draws a one-pixel-high line in the disabled-link colour between the title area and the
		 * choices.
		 */
		private void createSeparatorLabel(Composite parent) {
			Label sep = new Label(parent, SWT.NONE);
			GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			gridData.heightHint = 1;
			sep.setLayoutData(gridData);
			sep.setBackground(YIMUI.getDisabledLinkFgColor());
		}
		
		private IAction getAction() {
			return actions[index];
		}

	}

}
