/*
 * Keeps an editable list of git repositories, each holding workspace projects, shows it in a
 * two-column tree and converts it to and from an XML profile configuration. createControl builds
 * the tree plus a button bar whose add, edit and remove handlers open the repository and project
 * dialogs, change the shared list in place, refresh the viewer and call triggerChanged.
 * setCustomization clears the list and then merges, while mergeCustomizations parses the XML and
 * replaces repositories with the same name. getCustomization writes the list back under a
 * gitRepositories root. Read-only mode hides the button bar and leaves the tree visible.
 */
package com.lorrotor.yim.provisioning.team.git.internal;

import com.lorrotor.jdom.XMLUtil;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.provisioning.AbstractProfileCustomizerPage;
import com.lorrotor.yim.provisioning.YIMProvisioning;
import com.lorrotor.yim.provisioning.team.git.GitProvisioningPlugin;
import com.lorrotor.yim.provisioning.ui.ButtonsBar;
import com.lorrotor.yim.ui.base.YIMHelp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeColumn;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * User interface to manage the list of git repositories on a target.
 */
public class GitCustomizerPage extends AbstractProfileCustomizerPage {

	/**
	 * Returned by getId and stored with the serialized XML in the LorrotorProfileConfiguration
	 * that getCustomization builds, so it tags the configuration this page produces.
	 */
	private static final String ID = "git_v1";

	/**
	 * When true, updateReadOnly hides the button bar and excludes it from layout; the tree itself
	 * stays visible.
	 */
	private boolean isReadOnly;
	/**
	 * Shared model for the button handlers, mergeCustomizations and clear; being final, clear
	 * empties it in place and never replaces the instance.
	 */
	private final List<GitRepository> gitRepositories = new ArrayList<GitRepository>();
	/**
	 * Stays null until createControl runs; initializeUI checks for that so configurations can be
	 * set before any UI exists.
	 */
	private TreeViewer repositoryList;
	/**
	 * Also null before createControl; updateReadOnly checks for null and for disposal before
	 * touching it.
	 */
	private ButtonsBar buttonsBar;

	/**
	 * Provide string presentation for model elements.
	 */
	class GitTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * {@inheritDoc}
		 */
		public String getColumnText(Object element, int columnIndex)
		{
			// Repository rows show name and URL; project rows reuse the same two columns for name
			// and path, so the column headed URL holds a path on project rows.
			if (element instanceof GitRepository) {
				GitRepository gitRepository = (GitRepository) element;
				if (columnIndex == 0) {
					return gitRepository.getName();
				} else if (columnIndex == 1) {
					return gitRepository.getURL();
				}
			} else if (element instanceof GitWorkspaceProject) {
				GitWorkspaceProject project = (GitWorkspaceProject) element;
				if (columnIndex == 0) {
					return project.getName();
				} else if (columnIndex == 1) {
					return project.getPath();
				}
			}
			// Reached for any other element type or any column index other than 0 and 1.
			return "";
		}

		/**
		 * {@inheritDoc}
		 */
		public Image getColumnImage(Object element, int columnIndex)
		{
			// Every column gets the same image, taken from LabelProvider.getImage for the element.
			return getImage(element);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Control createControl(final Composite parent)
	{
		// Three columns hold, from left to right, the tree area, the button bar and the help
		// button.
		Composite control = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(control);
		Composite gitCloneParent = new Composite(control, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(gitCloneParent);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(gitCloneParent);
		repositoryList = new TreeViewer(gitCloneParent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		repositoryList.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		repositoryList.setContentProvider(new GitRepositoriesContentProvider());
		repositoryList.setLabelProvider(new GitTableLabelProvider());
		repositoryList.getTree().setHeaderVisible(true);
		// Rows are sorted, so a new row can land anywhere; this is why the add handlers reveal the
		// new element through setSelection.
		repositoryList.setSorter(new ViewerSorter());

		// Column widths follow the weights 1 and 2; for a 300 pixel wide tree, Name gets about 100
		// pixels and URL about 200.
		TableLayout tableLayout = new TableLayout();
		repositoryList.getTree().setLayout(tableLayout);
		TreeColumn contentColumn1 = new TreeColumn(repositoryList.getTree(), SWT.NONE);
		tableLayout.addColumnData(new ColumnWeightData(1));
		contentColumn1.setText("Name");
		TreeColumn contentColumn2 = new TreeColumn(repositoryList.getTree(), SWT.NONE);
		tableLayout.addColumnData(new ColumnWeightData(2));
		contentColumn2.setText("URL");
		// Sets the page itself as the tree input before the buttons are built.
		initializeUI();

		buttonsBar = new ButtonsBar(control, 8);
		GridDataFactory.fillDefaults().indent(0, 5).align(SWT.BEGINNING, SWT.FILL).grab(false, true).applyTo(buttonsBar);

		fillImportButton(buttonsBar, "com.lorrotor.provisioning.team.git.importconfiguration");

		// add button 'Add Repository'
		Button addRepoBtn = buttonsBar.createCustomButton("Add Repository", new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// With no initializer extension registered, the user is prompted to install and
				// the list is left unchanged; the other two editing handlers check the same way.
				IExtension extension = Platform.getExtensionRegistry().getExtension("com.lorrotor.provisioning.team.git.initializer");
				if (extension == null) {
					openInstallPromptDialog(buttonsBar.getShell());
					return;
				}

				AddGitRepositoryDlg dlg = new AddGitRepositoryDlg(buttonsBar.getShell());
				int returnValue = dlg.open();
				if (returnValue == Dialog.OK) {
					String name = dlg.getName();
					String uri = dlg.getURI();
					GitRepository gitRepository = new GitRepository(name, uri);
					// Names are not checked against existing entries here; a name match only
					// causes replacement inside mergeCustomizations.
					gitRepositories.add(gitRepository);
					repositoryList.refresh();
					triggerChanged();
					// Refresh must come first so the viewer has an item for the new repository to
					// select; passing true scrolls it into view.
					repositoryList.setSelection(new StructuredSelection(gitRepository), true);
				}
			}
		});
		// This image is created by the page, so the dispose listener frees it together with the
		// button; SWT images hold system resources that garbage collection does not release.
		final Image addRepoImage = GitProvisioningPlugin.imageDescriptorFromPlugin("com.lorrotor.yim.provisioning.team.git",
				"icons/addgitrepo.gif").createImage();
		addRepoBtn.setImage(addRepoImage);
		addRepoBtn.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e)
			{
				addRepoImage.dispose();
			}
		});

		// delete button to delete selected element (repositories or git project)
		final Button deleteButton = buttonsBar.createRemoveButton(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// Repositories take priority: when any repository is selected, only the selected
				// repositories are removed, with their projects, and projects in a mixed selection
				// are left alone.
				if (!getSelectedGitRepository().isEmpty()) {
					gitRepositories.removeAll(getSelectedGitRepository());
					repositoryList.refresh();
					triggerChanged();
				} else if (!getSelectedGitProject().isEmpty()) {
					Collection<GitWorkspaceProject> selectedGitProject = getSelectedGitProject();
					GitWorkspaceProject first = selectedGitProject.iterator().next();
					// Captured before removal so the selection can move to the parent of the first
					// removed project, whose own row disappears.
					GitRepository firstSelectedRepository = first.getRepository();
					for (GitWorkspaceProject selectedProject : selectedGitProject) {
						GitRepository repository = selectedProject.getRepository();
						repository.getProjects().remove(selectedProject);
					}
					repositoryList.refresh();
					triggerChanged();
					repositoryList.setSelection(new StructuredSelection(firstSelectedRepository), true);
				}
			}
		});
		// Remove, Add Project and Edit start disabled; only the selection listener below enables
		// them.
		deleteButton.setEnabled(false);

		// add button 'Add Project'
		final Button addProjectButton = buttonsBar.createCustomButton("Add Project", new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				IExtension extension = Platform.getExtensionRegistry().getExtension("com.lorrotor.provisioning.team.git.initializer");
				if (extension == null) {
					openInstallPromptDialog(buttonsBar.getShell());
					return;
				}

				AddGitProjectDlg dlg = new AddGitProjectDlg(buttonsBar.getShell());
				int returnValue = dlg.open();
				if (returnValue == Dialog.OK) {
					String name = dlg.getName();
					String path = dlg.getPath();
					// Add Project is enabled only while a repository is selected, so the iterator
					// has an element; with several repositories selected, the project goes to the
					// first one.
					GitRepository currentGitRepository = getSelectedGitRepository().iterator().next();

					GitWorkspaceProject newProject = new GitWorkspaceProject(currentGitRepository, name, path);
					currentGitRepository.getProjects().add(newProject);
					repositoryList.refresh();
					triggerChanged();
					// Expanding the parent two levels creates the new project's tree item so the
					// following setSelection can find and reveal it.
					repositoryList.expandToLevel(newProject.getRepository(), 2);
					repositoryList.setSelection(new StructuredSelection(newProject), true);
				}
			}
		});
		final Image addProjectImage = GitProvisioningPlugin.imageDescriptorFromPlugin("com.lorrotor.yim.provisioning.team.git",
				"icons/add.gif").createImage();
		addProjectButton.setImage(addProjectImage);
		addProjectButton.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e)
			{
				addProjectImage.dispose();
			}
		});
		addProjectButton.setEnabled(false);

		// edit button to edit selected element (repositories or projects)
		final Button editButton = buttonsBar.createEditButton(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				IExtension extension = Platform.getExtensionRegistry().getExtension("com.lorrotor.provisioning.team.git.initializer");
				if (extension == null) {
					openInstallPromptDialog(buttonsBar.getShell());
					return;
				}

				// Only the first selected element is edited, even when several are selected.
				IStructuredSelection selection = (IStructuredSelection) repositoryList.getSelection();
				if (selection.getFirstElement() instanceof GitRepository) {
					GitRepository repository = (GitRepository) selection.getFirstElement();
					// The dialog starts with the current values; on Cancel the repository is not
					// touched.
					AddGitRepositoryDlg dlg = new AddGitRepositoryDlg(buttonsBar.getShell(),
							repository.getName(), repository.getURL());
					int returnValue = dlg.open();
					if (returnValue == Dialog.OK) {
						String name = dlg.getName();
						String uri = dlg.getURI();
						repository.setName(name);
						repository.setURL(uri);
						repositoryList.refresh();
						triggerChanged();
					}

				} else if (selection.getFirstElement() instanceof GitWorkspaceProject) {
					GitWorkspaceProject wsProject = (GitWorkspaceProject) selection.getFirstElement();
					AddGitProjectDlg dlg = new AddGitProjectDlg(buttonsBar.getShell(),
							wsProject.getName(), wsProject.getPath());
					int returnValue = dlg.open();
					if (returnValue == Dialog.OK) {
						String name = dlg.getName();
						String path = dlg.getPath();
						// The project is changed in place, so the tree keeps the same element and
						// refresh just updates its labels and sorted position.
						wsProject.setName(name);
						wsProject.setPath(path);
						repositoryList.refresh();
						triggerChanged();
					}
				}
			}
		});
		editButton.setEnabled(false);

		// Applies a read-only state that setReadOnly may have recorded before the button bar
		// existed.
		updateReadOnly();

		Control helpImportButton = new YIMHelp(YimPlugin.getOperationManager().getMonsoon())
				.addHelpButton(control, "com.lorrotor.yim.provisioning.target_import");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.TOP).applyTo(helpImportButton);

		// enable/disable all interface elements based on de/selection
		repositoryList.addSelectionChangedListener(new ISelectionChangedListener() {

			/**
			 * {@inheritDoc}
			 */
			public void selectionChanged(SelectionChangedEvent event)
			{
				// Remove needs any repository or project selected, Add Project needs a repository,
				// and Edit accepts any selection.
				deleteButton.setEnabled(!getSelectedGitRepository().isEmpty() || !getSelectedGitProject().isEmpty());
				addProjectButton.setEnabled(!getSelectedGitRepository().isEmpty());
				editButton.setEnabled(!repositoryList.getSelection().isEmpty());
			}
		});
		return control;
	}

	/**
	 * Return list of selected git repositories.
	 * 
	 * @return list of selected git repositories
	 */
	protected Collection<GitRepository> getSelectedGitRepository()
	{
		// Builds a new list on every call, keeping only repositories in selection order; an empty
		// selection gives an empty list.
		Collection<GitRepository> ret = new ArrayList<GitRepository>();
		ISelection selection = repositoryList.getSelection();
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		for (Object gitRepository : structuredSelection.toList()) {
			if (gitRepository instanceof GitRepository) {
				ret.add((GitRepository) gitRepository);
			}
		}
		return ret;
	}

	/**
	 * Return list of selected git projects.
	 * 
	 * @return list of selected git projects
	 */
	protected Collection<GitWorkspaceProject> getSelectedGitProject()
	{
		// Same filtering as getSelectedGitRepository, but keeping only projects.
		Collection<GitWorkspaceProject> ret = new ArrayList<GitWorkspaceProject>();
		ISelection selection = repositoryList.getSelection();
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		for (Object selectedElement : structuredSelection.toList()) {
			if (selectedElement instanceof GitWorkspaceProject) {
				ret.add((GitWorkspaceProject) selectedElement);
			}
		}
		return ret;
	}

	/**
	 * Initialize list of git repositories.
	 */
	private void initializeUI()
	{
		// The list is final and never null, so only the viewer check matters; before
		// createControl, model changes are just stored and shown once createControl calls this.
		if (repositoryList != null && gitRepositories != null) {
			repositoryList.setInput(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setCustomization(ILorrotorProfileConfiguration conf)
	{
		// Clearing first makes this a full replacement, whereas mergeCustomizations alone keeps
		// repositories that the configuration does not name.
		clear();
		mergeCustomizations(conf);
	}

	/**
	 * {@inheritDoc}
	 */
	public ILorrotorProfileConfiguration getCustomization()
	{
		// An empty list yields an empty string rather than an empty gitRepositories element.
		String result = "";

		if (!gitRepositories.isEmpty()) {
			Element root = new Element("gitRepositories");
			for (GitRepository gitRepository : gitRepositories) {
				// Each repository builds its own child element, including whatever project data
				// GitRepository writes.
				Element element = gitRepository.getElement();
				root.addContent(element);
			}
			result = XMLUtil.xmlDocument2String(root);
		}

		return new LorrotorProfileConfiguration(this.getId(), result);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setReadOnly(boolean isReadOnly)
	{
		this.isReadOnly = isReadOnly;
		updateReadOnly();
	}

	/**
	 * Update read only state of user interface.
	 */
	private void updateReadOnly()
	{
		if (buttonsBar != null && !buttonsBar.isDisposed()) {
			GridData gd = (GridData) buttonsBar.getLayoutData();
			gd.exclude = isReadOnly;
			buttonsBar.setVisible(!isReadOnly);
			buttonsBar.getParent().layout();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public IStatus getStatus()
	{
		return Status.OK_STATUS;
	}

	/**
	 * {@inheritDoc}
	 */
	public void mergeCustomizations(ILorrotorProfileConfiguration iLorrotorProfileConfiguration)
	{
		// Names are captured before parsing, so only repositories present beforehand can be
		// replaced. Example: existing a and b merged with a and c leaves b, then the new a, then
		// c.
		Map<String, GitRepository> gitMap = new HashMap<String, GitRepository>();
		for (GitRepository gitRepository : gitRepositories) {
			gitMap.put(gitRepository.getName(), gitRepository);
		}

		// A null or empty configuration leaves the list unchanged and only refreshes the viewer
		// input.
		if (iLorrotorProfileConfiguration != null && iLorrotorProfileConfiguration.isEmpty() == false) {
			String configuration = iLorrotorProfileConfiguration.getConfiguration();
			try {
				Element gitRepositoriesElement = XMLUtil.String2XmlElement(configuration);
				@SuppressWarnings("unchecked")
				List<Element> children = gitRepositoriesElement.getChildren();
				for (Element child : children) {
					String name = child.getAttributeValue("name");
					if (gitMap.containsKey(name)) {
						gitRepositories.remove(gitMap.get(name));
					}

					String content = child.getAttributeValue("url");
					GitRepository gitRepository = new GitRepository(name, content);
					gitRepositories.add(gitRepository);

					@SuppressWarnings("unchecked")
					List<Element> projects = child.getChildren();
					for (Element project : projects) {
						// Only children named project are read, and each is expected to carry both
						// a name and a path attribute.
						if (project.getName().equals("project")) {
							String projectName = project.getAttribute("name").getValue();
							String projectPath = project.getAttribute("path").getValue();
							gitRepository.getProjects().add(new GitWorkspaceProject(gitRepository, projectName, projectPath));
						}
					}
				}
			} catch (IllegalArgumentException e) {
				YIMProvisioning.log("Failed to parse input for git repository.", e);
			} catch (JDOMException e) {
				YIMProvisioning.log("Failed to parse input for git repository.", e);
			} catch (IOException e) {
				YIMProvisioning.log("Failed to parse input for git repository.", e);
			}
		}
		// Setting the input again makes the tree show the merged list.
		initializeUI();
	}

	/**
	 * {@inheritDoc}
	 */
	public void clear()
	{
		// Emptied in place so the viewer input and the final field keep the same list instance.
		gitRepositories.clear();
		initializeUI();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getId()
	{
		return ID;
	}

	/**
	 * Return git repositories.
	 * 
	 * @return git repositories
	 */
	public Object[] getRepositories()
	{
		// Returns a new array, so resizing it leaves the model list unchanged, though its elements
		// are the same repository objects.
		return gitRepositories.toArray();
	}
}
