/*
 * Modal dialog that lets the user pick one item from a filterable tree: a profile or a folder,
 * depending on the flag given at construction. The tree's selection listener records the chosen
 * element and re-evaluates whether OK may be enabled. A double-click closes the dialog when that
 * same check passes. Callers read the getters afterwards for the last selection made.
 */
package com.lorrotor.yim.ui.base.internal.views.template.savedialog;

import com.lorrotor.model.ITeam;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.core.YimPlugin;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class SharedProfileSelectionDialog extends org.eclipse.jface.dialogs.Dialog
{
	/**
	 * True means only a profile selection can confirm the dialog and false means only a folder;
	 * the flag also picks the label text and the shell title.
	 */
	private final boolean showProfiles;

	/**
	 * Both fields are reset on each tree selection change, so at most one of them is non-null at a
	 * time.
	 */
	private ILorrotorProfile selectedProfile = null;
	private String selectedFolder = null;

	private final ITeam team;

	protected SharedProfileSelectionDialog(Shell parentShell, boolean showProfiles, ITeam team)
	{
		super(parentShell);

		this.showProfiles = showProfiles;
		this.team = team;
	}

	public ILorrotorProfile getSelectedProfile()
	{
		return selectedProfile;
	}

	public String getSelectedFolder()
	{
		return selectedFolder;
	}

	@Override
	protected int getShellStyle()
	{
		return SWT.SHEET | SWT.RESIZE | super.getShellStyle();
	}

	@Override
	protected Point getInitialSize()
	{
		return new Point(350, 350);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		org.eclipse.swt.widgets.Composite container = new org.eclipse.swt.widgets.Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

		container.setLayout(new GridLayout());

		org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(container, SWT.NONE);

		if (showProfiles)
			label.setText("Profiles:");
		else
			label.setText("Folders:");

		// Single selection means the listener only needs the first element; the PatternFilter
		// matches typed text against the labels the viewer shows.
		FilteredTree filteredTree = new FilteredTree(container, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER, new PatternFilter(), true);
		TreeViewer treeViewer = filteredTree.getViewer();
		Tree tree = treeViewer.getTree();

		treeViewer.setContentProvider(new ShareProfileContentProvider(YimPlugin.getOperationManager().getMonsoon(), showProfiles, team));
		treeViewer.setLabelProvider(new ShareProfileLabelProvider());

		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(org.eclipse.jface.viewers.DoubleClickEvent event)
			{
				if (canClose())
					close();
			}
		});

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent event)
			{
				if (!(event.getSelection() instanceof TreeSelection))
					return;

				Object firstElement = ((TreeSelection) event.getSelection()).getFirstElement();

				selectedFolder = null;
				selectedProfile = null;

				// A String element counts as a folder and a profile element as a profile; for
				// example, selecting a profile in folder mode leaves selectedFolder null, so OK
				// stays disabled.
				if (firstElement instanceof String)
					selectedFolder = (String) firstElement;

				if (firstElement instanceof ILorrotorProfile)
					selectedProfile = (ILorrotorProfile) firstElement;

				updateOK();
			}
		});

		// Setting any input makes the viewer ask the content provider for its root elements.
		treeViewer.setInput(new Object());

		GridDataFactory.fillDefaults().grab(true, true).applyTo(tree);

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// JFace builds the button bar after the dialog area, so this is the first point where the
		// OK button exists; with nothing selected yet it starts disabled.
		super.createButtonsForButtonBar(parent);

		// Update OK button state
		updateOK();
	}

	private void updateOK()
	{
		getButton(org.eclipse.jface.dialogs.IDialogConstants.OK_ID).setEnabled(canClose());
	}

	/**
	 * Mode-dependent check shared by the OK button state and the double-click handler.
	 */
	private boolean canClose()
	{
		if (showProfiles)
		{
			if (selectedProfile != null)
				return true;
			else
				return false;
		}

		else
		{
			if (selectedFolder != null)
				return true;
			else
				return false;
		}
	}

	@Override
	protected void configureShell(org.eclipse.swt.widgets.Shell newShell)
	{
		super.configureShell(newShell);

		if (showProfiles)
			newShell.setText("Profile Selection");
		else
			newShell.setText("Folder Selection");
	}
}
