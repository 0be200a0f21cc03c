package com.lorrotor.yim.provisioning;

import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.provisioning.common.IConfigurationControls;
import com.lorrotor.provisioning.common.configimport.CommonProvisioning;
import com.lorrotor.provisioning.common.configimport.ConfigurationImport;
import com.lorrotor.provisioning.common.configimport.NoSuchConfigurationException;
import com.lorrotor.uilib.progress.LorrotorRunnable;
import com.lorrotor.yim.provisioning.ui.ButtonsBar;
import com.lorrotor.yim.ui.base.progress.ProgressServiceAdapter;
import com.lorrotor.yim.ui.base.templates.IEditInstallState;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract class for profile customization pages.
 */
public abstract class AbstractProfileCustomizerPage implements IProfileCustomizerPage {
	/**
	 * Simple modal dialog for importing the active workbench configuration to
	 * customize the profile.
	 */
	public static class ImportConfigurationDialog extends TitleAreaDialog {
		/**
		 * Supplies the title, image, message and controls creator that fill the dialog area.
		 */
		private final ConfigurationImport configImport;
		/** Button code for "Replace" button */
		public static final int REPLACE = 0;
		/** Button code for "Append" button */
		public static final int APPEND = 2;
		/**
		 * Handed to the controls creator before its controls are built, so it knows which import
		 * set to show.
		 */
		private final String id;

		/**
		 * Creates an import dialog configured by the given
		 * {@link ConfigurationImport}.
		 * 
		 * @param parentShell
		 * @param configImport
		 *            used to configure the dialog contents.
		 * @param id
		 *            identifier of the import set.
		 */
		public ImportConfigurationDialog(Shell parentShell, ConfigurationImport configImport, String id) {
			super(parentShell);
			this.configImport = configImport;
			this.id = id;
		}

		/**
		 * Override to make the dialog resizable.
		 */
		@Override
		protected int getShellStyle() {
			// Adds SWT.RESIZE to the default style so the user can enlarge the imported settings
			// view.
			int style = super.getShellStyle();
			style |= SWT.RESIZE;
			return style;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			getShell().setText("Import workspace settings");
			final Image titleImage = configImport.getImageDescriptor().createImage(true);
			getShell().addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					titleImage.dispose();
				}
			});
			setTitleImage(titleImage);
			setTitle(configImport.getTitle());
			setMessage(configImport.getShortDescription());
			Composite dialogArea = new Composite(parent, SWT.NONE);
			dialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			dialogArea.setLayout(new FillLayout());
			IConfigurationControls controlsCreator = configImport.getControlsCreator();
			controlsCreator.setId(id);
			controlsCreator.createControls(dialogArea);
			setHelpAvailable(false);
			return dialogArea;
		}

		@Override
		protected Point getInitialSize() {
			// Width is a third of the display's client area, so 1920 pixels gives 640. The height
			// is whatever the content needs at that width.
			return getShell().computeSize(getShell().getDisplay().getClientArea().width / 3, SWT.DEFAULT, true);
		}

		/**
		 * Passing true for Append makes it the default button, so pressing Enter appends rather
		 * than replaces.
		 */
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// cancel button first
			createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
			// replace and append buttons after it
			createButton(parent, REPLACE, "Replace", false);
			createButton(parent, APPEND, "Append", true);
		}

		/**
		 * The base dialog only maps OK and Cancel. This override returns any button id from
		 * open(), which is how REPLACE (0) and APPEND (2) reach the caller. Cancel keeps id 1 and
		 * stays distinct.
		 */
		protected void buttonPressed(int buttonId) {
			setReturnCode(buttonId);
			close();
		}
	}

	/**
	 * Starts as an empty array so getRequiredFeatureIds never returns null before a setter call.
	 */
	private String[] featureIds = new String[0];
	private IEditInstallState env;
	/**
	 * When true, triggerChanged does not notify the environment.
	 */
	private boolean ignoreDirty = false;

	public abstract String getId();

	public String[] getRequiredFeatureIds() {
		return featureIds;
	}

	public void setRequiredFeatureIds(String[] featureIds) {
		this.featureIds = featureIds;
	}

	/**
	 * Does nothing until an environment is set, or while dirty notifications are suppressed.
	 */
	public void triggerChanged() {
		if (env != null && !ignoreDirty) {
			env.changed();
		}
	}

	public void setInstallationEnvironment(IEditInstallState env) {
		this.env = env;
	}

	protected IEditInstallState getEditInstallEnvironment() {
		return env;
	}

	/**
	 * Fill the specified composite with an import button for the given
	 * configuration import.
	 * 
	 * @param parent
	 *            where the button will be added.
	 * @param id
	 *            of the relevant {@link ConfigurationImport}.
	 */
	protected void fillImportButton(ButtonsBar parent, String id) {
		// Stays null when no import is registered for the id. The button then offers installation
		// instead.
		ConfigurationImport configImport = null;
		try {
			configImport = CommonProvisioning.getImportConfiguration(id);
		} catch (NoSuchConfigurationException ex) {
			// no import available, the button offers the installation instead
		}
		createImportButton(parent, configImport);
	}

	/**
	 * Build the import button and connect it with the given import.
	 * 
	 * @param parent
	 *            containing Button bar.
	 * @param configImport
	 *            configuration import connected with this button.
	 */
	private void createImportButton(final ButtonsBar parent, final ConfigurationImport configImport) {
		// The import is looked up once, when the button is created. If the tooling is installed
		// later, clicks keep prompting until the button is rebuilt.
		Button button = parent.createImportButton(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (configImport == null) {
					// Nothing yet, ask to install
					openInstallPromptDialog(parent.getShell());
				} else {
					openImportDialog(parent.getShell(), configImport);
				}
			}
		});
		button.setToolTipText("Import settings from current workspace configuration");
	}

	/**
	 * Opens a confirmation dialog to ask the user to add extensions for
	 * installation.
	 * 
	 * @param shell
	 */
	protected void openInstallPromptDialog(Shell shell) {
		// Nothing is installed unless the user confirms.
		boolean confirmed = MessageDialog.openQuestion(shell, "Install required tooling?",
				"This operation requires an extension to be installed. A restart will be required.\nAdd necessary extensions to installation?");
		if (confirmed) {
			String[] featureIds = getRequiredFeatureIds();
			install(shell, featureIds);
		}
	}

	/**
	 * This pair is not nested. enableDirtyCalls always clears the flag, whatever it was before.
	 */
	protected void disableDirtyCalls() {
		this.ignoreDirty = true;
	}

	protected void enableDirtyCalls() {
		this.ignoreDirty = false;
	}

	/**
	 * Requires setInstallationEnvironment to have been called first. Otherwise the environment
	 * dereference throws NullPointerException.
	 */
	protected final void install(Shell shell, final String[] featureIds) {
		ProgressServiceAdapter runner = new ProgressServiceAdapter(getEditInstallEnvironment().getSite()
				.getWorkbenchWindow().getWorkbench().getProgressService());
		runner.execute(new LorrotorRunnable(shell) {

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				getEditInstallEnvironment().addFeaturesForInstallation(featureIds, monitor);
			}
		});
	}

	/**
	 * Opens a modal import dialog using the given import and replaces or
	 * merges the customization based on what the user chose in the import
	 * dialog.
	 * 
	 * @param shell
	 *            used as parent for the dialog
	 * @param configImport
	 *            which the user should see in the dialog
	 */
	private void openImportDialog(Shell shell, ConfigurationImport configImport) {
		// The page id selects which import set the controls creator shows.
		ImportConfigurationDialog dialog = new ImportConfigurationDialog(shell, configImport, getId());
		dialog.setBlockOnOpen(true);
		int open = dialog.open();
		// The configuration is read from the controls creator after the dialog has closed.
		if (open == ImportConfigurationDialog.REPLACE) {
			setCustomization(configImport.getControlsCreator().getConfiguration());
		}
		if (open == ImportConfigurationDialog.APPEND) {
			mergeCustomizations(configImport.getControlsCreator().getConfiguration());
		}
		// Both Replace and Append mark the editor dirty. Closing the window or pressing Escape
		// returns CANCEL and changes nothing.
		if (open != ImportConfigurationDialog.CANCEL) {
			triggerChanged();
		}
	}

	/**
	 * Must run on the UI thread, because Display.getCurrent() is null elsewhere. Only the first
	 * FontData is used. The result looks like ` style="font: 12pt bold Sans; color:
	 * rgb(25,76,127)"`, with a leading space ready for an HTML tag.
	 */
	public static String getHeaderStyle() {
		FormToolkit toolkit = new FormToolkit(Display.getCurrent());
		Color c = toolkit.getColors().getColor(IFormColors.TITLE);
		FontData[] fontData = JFaceResources.getHeaderFont().getFontData();
		StringBuilder font = new StringBuilder();
		int height = fontData[0].getHeight();
		font.append(" " + height + "pt");
		int  style = fontData[0].getStyle();
		// Bold and italic are separate bits, so both can be appended.
		if ((style & SWT.BOLD) == SWT.BOLD) {
			font.append(" bold");
		}
        if ((style & SWT.ITALIC) == SWT.ITALIC) {
        	font.append(" italic");
        }
		font.append(" " +fontData[0].getName());
		RGB rgb = c.getRGB();
		toolkit.dispose();
		String headerStyle = " style=\"font:"+font.toString() + "; " + "color: rgb(" + rgb.red + "," + rgb.green + "," + rgb.blue + ")\"";
		return headerStyle;
	}

	@Override
	public void mergeCustomization(ILorrotorProfileConfiguration customization, boolean sendDirtyNotifications) {
		// The previous flag is restored in finally. An outer disableDirtyCalls therefore survives,
		// and an exception cannot leave notifications switched off.
		boolean old = ignoreDirty;
		ignoreDirty = !sendDirtyNotifications;
		try {
			mergeCustomizations(customization);
		} finally {
			ignoreDirty = old;
		}
		
	}
}
