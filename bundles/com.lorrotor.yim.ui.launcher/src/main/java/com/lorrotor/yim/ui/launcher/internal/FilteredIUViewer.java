/*
 * Shows a filterable tree whose roots are the group labels "Updates" and "Removed", each present
 * only while its collection is non-empty. Callers fill the collections with setUpdates and
 * setRemovedIUs, then createBodyContents stores the profile and sets the input to this object. The
 * content provider ignores that input and reads the fields directly. Each update gets as children
 * the profile's units with the same id. createControl must run first, because the other methods
 * use the tree it builds.
 */
package com.lorrotor.yim.ui.launcher.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * A tree of the updates a launch installs, each with the version installed now, and of the units
 * it removes, with a filter field.
 */
public class FilteredIUViewer {

	private static final String UPDATES = "Updates"; //$NON-NLS-1$
	private static final String REMOVED = "Removed"; //$NON-NLS-1$

	private FilteredTree tree;
	private Collection<IInstallableUnit> updates = Collections.emptyList();
	private Collection<IInstallableUnit> removed = Collections.emptyList();
	private IProfile profile;

	public Composite createControl(Composite parent) {
		tree = new FilteredTree(parent, SWT.BORDER | SWT.SINGLE, new PatternFilter(), true, true);
		tree.getViewer().setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				List<String> groups = new ArrayList<String>();
				if (!updates.isEmpty()) groups.add(UPDATES);
				if (!removed.isEmpty()) groups.add(REMOVED);
				return groups.toArray();
			}

			public Object[] getChildren(Object parentElement) {
				// The == test works because getElements returns these same constant String
				// instances as the group elements.
				if (parentElement == UPDATES) return updates.toArray();
				if (parentElement == REMOVED) return removed.toArray();
				// Until createBodyContents sets a profile, updates have no children.
				if (profile != null && updates.contains(parentElement)) {
					return profile.query(QueryUtil.createIUQuery(((IInstallableUnit) parentElement).getId()), null).toArray(IInstallableUnit.class);
				}
				return new Object[0];
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				// Runs the full getChildren, so an update's profile query runs here and again when
				// the node is expanded.
				return getChildren(element).length > 0;
			}
		});
		return tree;
	}

	public void setUpdates(Collection<IInstallableUnit> updates) {
		this.updates = updates;
	}

	public void setRemovedIUs(Collection<IInstallableUnit> removed) {
		this.removed = removed;
	}

	public void setLabelProvider(IULabelProvider labelProvider) {
		tree.getViewer().setLabelProvider(labelProvider);
	}

	/**
	 * Shows the updates and removals of the installation with this p2 profile.
	 */
	public void createBodyContents(IProfile profile) {
		this.profile = profile;
		// The setters do not refresh the tree; only this setInput does, so they must be called
		// before this.
		tree.getViewer().setInput(this);
		// Expanding shows every group, update and installed version at once.
		tree.getViewer().expandAll();
	}

	public Control getControl() {
		return tree;
	}
}
