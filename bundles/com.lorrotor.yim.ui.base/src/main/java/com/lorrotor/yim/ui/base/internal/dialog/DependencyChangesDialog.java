package com.lorrotor.yim.ui.base.internal.dialog;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.yim.core.install.IInstallManager;
import com.lorrotor.yim.ui.base.UIImages;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

/**
 * Dialog to show the computed changes to the dependencies.
 */
public class DependencyChangesDialog extends TrayDialog {
	/**
	 * Null until createDialogArea runs, so setInput may be called before the dialog opens.
	 */
	private TreeViewer viewer;
	private IInstallManager.DependencyChanges changes;

	public DependencyChangesDialog(Shell shell) {
		super(shell);
	}
	
	/**
	 * Sets the dependency changes to show in the dialog's tree
	 */
	public void setInput(IInstallManager.DependencyChanges changes) {
		this.changes = changes;
		// The viewer is not given the new object. A refresh is enough because both providers read
		// the changes field directly.
		refreshUI();
	}

	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(new GridLayout(1, false));
		
		// Layout
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		// Initial size hint of 450 by 200 pixels; FILL_BOTH still lets the area grow with the
		// shell.
		layoutData.widthHint = 450;
		layoutData.heightHint = 200;
		result.setLayoutData(layoutData);

		// Label
		Label message = new Label(result, SWT.WRAP);
		message.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		message.setText("The following dependencies were computed. Please review the components below and click OK to confirm.");

		// Tree
		Tree tree = new Tree(result, SWT.FULL_SELECTION | SWT.V_SCROLL  | SWT.BORDER);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer = new TreeViewer(tree);
		viewer.setContentProvider(new DependencyChangesContentProvider());
		viewer.setLabelProvider(new DependencyChangesLabelProvider());
		// Sorts roots alphabetically by the label provider's text.
		viewer.setComparator(new ViewerComparator());
		viewer.setInput(changes);
		
		// Window title
		getShell().setText("Confirm Dependencies");
		
		// return the main content
		return result;
	}
	
	/**
	 * Convenience method to set UI (i.e. the {@link #viewer}) 
	 * with the current data (i.e. {@link #changes}).
	 */
	private void refreshUI() {
		if(viewer != null)
			viewer.refresh();
	}
	
	class DependencyChangesLabelProvider extends LabelProvider {
		/**
		 * If the element is a {@link IMonsoonComponent} or {@link ILorrotorInstallable}
		 * the component's nice name (or id) is returned. Otherwise the toString of the object is returned.
		 * 
		 * @see LabelProvider#getText(Object)
		 */
		@Override
		public String getText(Object element) {
			String result = element.toString();
			
			// IMonsoonComponent must be tested first: getElements adds components to a Set of
			// ILorrotorInstallable, so every component is also an installable. Swapping the branches
			// would show ids instead of names.
			if(element instanceof IMonsoonComponent) {
				IMonsoonComponent component = (IMonsoonComponent) element;
				result = component.getName();
			}
			else if(element instanceof ILorrotorInstallable) {
				ILorrotorInstallable installable = (ILorrotorInstallable) element;
				result = installable.getId();
			}
			
			return result;
		}
		
		@Override
		public Image getImage(Object element) {
			Image result = null;
			
			// Elements in both arrays get the add icon, because toAdd is checked first. The lists
			// are rebuilt on every call.
			if(DependencyChangesDialog.this.changes != null) {
				List<IMonsoonComponent> toAdd = Arrays.asList(DependencyChangesDialog.this.changes.getToAdd());
				List<IMonsoonComponent> toRemove = Arrays.asList(DependencyChangesDialog.this.changes.getToRemove());

				if(toAdd.contains(element))
					result = UIImages.getImage("SCHEDULE_CONFIRMADD");
				else if(toRemove.contains(element))
					result = UIImages.getImage("SCHEDULE_CONFIRMREMOVE");
			}
			
			return result;
		}
	}
	
	class DependencyChangesContentProvider implements ITreeContentProvider {
		/**
		 * @see ITreeContentProvider#getElements(Object)
		 */
		public Object[] getElements(Object inputElement) {
			// Ignores inputElement and reads the current changes. The HashSet drops an element
			// listed in both arrays, and its arbitrary order is fixed by the viewer's comparator.
			Set<ILorrotorInstallable> result = new HashSet<ILorrotorInstallable>();
			
			// Add installables to add and remove
			if(changes != null) {
				result.addAll(Arrays.asList(changes.getToAdd()));
				result.addAll(Arrays.asList(changes.getToRemove()));
			}
			
			// Null changes yield an empty tree.
			return result.toArray();
		}

		/**
		 * We do not have children.
		 * 
		 * @see ITreeContentProvider#getChildren(Object)
		 */
		public Object[] getChildren(Object parentElement) {
			// Flat list: every element is a root.
			return new Object[0];
		}

		/**
		 * @see ITreeContentProvider#getParent(Object)
		 */
		public Object getParent(Object element) {
			return null;
		}

		/**
		 * We do not have children.
		 * 
		 * @see ITreeContentProvider#hasChildren(Object)
		 */
		public boolean hasChildren(Object element) {
			return false;
		}

		/**
		 * @see ITreeContentProvider#dispose()
		 */
		public void dispose() {
		}

		/**
		 * @see ITreeContentProvider#inputChanged(Viewer, Object, Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}		
	}
}
