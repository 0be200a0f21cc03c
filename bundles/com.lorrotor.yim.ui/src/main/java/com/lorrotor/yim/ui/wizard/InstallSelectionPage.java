package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.operation.OperationType;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.SelectMedium;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for choosing between an extending install and a platform install, picking the medium
 * and setting the target path. Each control writes straight into the shared info and then
 * revalidates, so the status line follows every change.
 */
class InstallSelectionPage extends LorrotorWizardPage {

	final InstallWizardInfo	info;
	
	private Text			descriptionArea;
	
	private String			initialDescription;
	
	private Button			rbAdd;
	
	Button					cbPlatform;
	
	
	/**
	 * The page name is the fully qualified class name, resolved through pageClassName().
	 */
	public InstallSelectionPage(final InstallWizardInfo info) throws ClassNotFoundException {
		super(pageClassName());
		this.info = info;
		this.setTitle(UITexts.installSelectionPage_pageTitle);
		this.setDescription(UITexts.installSelectionPage_pageDescription);
		
	}

	/**
	 * @return Returns pageClass.getName()
	 * @throws NoClassDefFoundError if the class cannot be loaded.
	 */
	private static String pageClassName() throws ClassNotFoundException {
		// Resolved once and cached in the static pageClass. A failed lookup is rethrown as
		// NoClassDefFoundError, which is an Error, not the declared ClassNotFoundException.
		Class c = pageClass;
		if ( c == null )
			try {
				c = pageClass = Class.forName("com.lorrotor.yim.ui.wizard.InstallSelectionPage");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}	
		
		return c.getName();
	}

	/**
	 * Creates the installation page used to specify the install mode 
	 * and the location of the medium.
	 * <p>
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		composite.setBackground(YIMUI.getBgColor());
		
		// Retrieve medium information. 
		createMediumSelector(composite);
		
		// Install mode selection.
		createChooser(composite);
		
		// Create value for site.
		createPathField(composite);
		
		// rbAdd is only assigned inside createChooser, so focusing it must come after the chooser
		// has been built.
		setControl(composite);

		rbAdd.setFocus();
	}

	/**
	 * Checks if installation is ready to start, i.e. validates 
	 * <ul>
	 * <li>{@link InstallWizardInfo#hasGoodMedium()}</li>
	 * <li>{@link InstallWizardInfo#hasInstallPrerequisites()}</li>
	 * <li>{@link InstallWizardInfo#hasGoodPath()}</li>
	 * </ul>
	 * <p>
	 * @return the most severe of the resulting states
	 */
	protected IStatus validate() {
		// All three checks run on every call, even when an earlier one already failed. The result
		// is the most severe status among them.
		final IStatus[] states = {
			info.hasGoodMedium(), 
			info.hasInstallPrerequisites(), 
			info.hasGoodPath()
		};

		return DefaultStatus.getMostSevere(states);
	}
	
	/**
	 * Creates the controls that allows the user to specify the desired 
	 * installation mode.
	 * <p>
	 * @param parent the parent composite
	 */
	private void createChooser(final Composite parent) {
		// Setting.
		final Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(UITexts.installSelectionPage_addGrpText);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setBackground(YIMUI.getBgColor());
		
		// Radio buttons.
		createAddButton(group);
		// Must run after createAddButton. For any mode other than PLATFORM_INSTALL it forces
		// EXTEND_INSTALL, so exactly one radio ends up selected and sets initialDescription.
		createPlatformButton(group);
		
		// Supplies update option.
		createPlatformDownloadCheckbox(group);		
		
		// Separator.
		createSeparatorLabel(group);
		
		// Description area.
		createDescriptionArea(group);
		// Must follow the checkbox creation, because it reads and writes cbPlatform.
		handleState();
	}

	/**
	 * Creates a link, that runs the {@link SelectMedium} action when clicked.
	 * <p>
	 * @param parent the parent composite
	 */
	private void createMediumSelector(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(YIMUI.getBgColor());
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		composite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		final Label mediumIcon = new Label(composite, SWT.NONE);
		mediumIcon.setBackground(YIMUI.getBgColor());
		mediumIcon.setImage(UIImages.getImage("LORROTOR_MEDIUM"));
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		mediumIcon.setLayoutData(gridData);

		final Link mediumLink = new Link(composite, SWT.NONE);
		mediumLink.setForeground(YIMUI.getLinkFgColor());
		mediumLink.setBackground(YIMUI.getBgColor());

		final String msg = new StringBuffer("<a>").append(UITexts.installSelectionPage_selectMedium).append("</a>")
				.toString();
		mediumLink.setText(msg);

		// Selecting a medium can change the platform prerequisites, so the checkbox state is
		// recomputed before the status.
		mediumLink.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent evt) {
				final SelectMedium action = new SelectMedium();
				action.run();
				handleState();
				updateStatus(validate());
			}
		});

		gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		mediumLink.setLayoutData(gridData);
	}

	/**
	 * Creates the button that allows the user to request a platform installation.
	 * <p>
	 * @param parent the parent composite
	 */
	private void createPlatformButton(final Composite parent) {
		final Button rbPlatform = new Button(parent, SWT.RADIO);
		final GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		rbPlatform.setLayoutData(gridData);
		rbPlatform.setText(UITexts.installSelectionPage_eclipseText);
		rbPlatform.setBackground(YIMUI.getBgColor());
		// The widget data ties this radio to OperationType.PLATFORM, just as rbAdd carries
		// ADD_MORE.
		rbPlatform.setData(OperationType.PLATFORM);
		
		final String description = UITexts.installSelectionPage_eclipseDescription;
		final SelectionListener listener = createListener(description, true);
		rbPlatform.addSelectionListener(listener);
		
		// In every other mode the info is set to EXTEND_INSTALL, so the model matches the radio
		// buttons.
		if (info.isInstallMode(InstallWizardInfo.PLATFORM_INSTALL)) {
			rbPlatform.setSelection(true);
			initialDescription = description;
		} else {
			rbPlatform.setSelection(false);
			// Update info.
			info.setInstallMode(InstallWizardInfo.EXTEND_INSTALL);
		}
	}
	
	/**
	 * Creates the checkbox that allows the user to request a platform update.
	 * <p>
	 * @param parent
	 */
	private void createPlatformDownloadCheckbox(final Composite parent) {
		// Package-visible because handleState and the listener below read it after creation.
		cbPlatform = new Button(parent, SWT.CHECK);
		cbPlatform.setText(UITexts.installSelectionPage_platformDownload);
		cbPlatform.setBackground(YIMUI.getBgColor());
		final GridData gridData = new GridData();
		gridData.horizontalIndent = 20; // Indent 20 pixels.
		cbPlatform.setLayoutData(gridData);
		cbPlatform.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(final SelectionEvent evt) {
				final boolean selected = cbPlatform.getSelection();
				// Update info.
				info.setUpdatePlatform(selected);
				// Update the status line and the Finish button enablement.
				updateStatus(validate());
			}
		});
	}
	
	/**
	 * Creates a text field that allows the user to specify the installation 
	 * path.
	 * <p>
	 * @param parent the parent composite
	 */
	private void createPathField(final Composite parent) {
		final ModifyListener pathModifyListener = new ModifyListener() {
			public void modifyText(final ModifyEvent evt) {
				final Text text = (Text) evt.widget;
				info.setInstallPath(text.getText());
				//Update the status line and the finish button enablement.
				updateStatus(validate());
			}
		};
		
		// Create value for the site.
		final PathSettingField psField = new PathSettingField(parent, UITexts.installPathsPage_siteGrpText, info.getInstallPath(),
				UITexts.installPathsPage_siteDescription, pathModifyListener);

		// Applied after construction because the field's constructor installs its GridLayout with
		// default margins.
		psField.setMargin(0);
	}
	
	/**
	 * Disable/enable widgets depending on the current wizard state.
	 */
	final void handleState() {
		// The checkbox is enabled only for a platform install with YFES.
		final boolean useYFES = OperationManager.getInstance().isUseYFES();

		if (info.isInstallMode(InstallWizardInfo.PLATFORM_INSTALL) && useYFES)
			cbPlatform.setEnabled(true); // Controls interaction.
		else
			cbPlatform.setEnabled(false); // Controls interaction.
	
		// Initialize to handle default medium platform installation.
		if (info.isInstallMode(InstallWizardInfo.PLATFORM_INSTALL)) {

			if (useYFES) {
				// The box is ticked automatically only when the prerequisites fail. This turns
				// them OK, because canInstallPlatform returns true once updatePlatform is set.
				// When they already pass, the user's choice is kept.
				if (info.hasInstallPrerequisites().getSeverity() != IStatus.OK) {
					cbPlatform.setSelection(true); // Controls interaction.
					info.setUpdatePlatform(true); // Update info.
				}
			} else {
				// Without YFES the platform is never supplied, so the flag is cleared.
				cbPlatform.setSelection(false); // Controls interaction.
				info.setUpdatePlatform(false); // Update info.
			}

		} else {
			// An extending install never supplies the platform.
			cbPlatform.setSelection(false); // Controls interaction.
			info.setUpdatePlatform(false); // Update info.
		}
		
	}

	/**
	 * Creates the button that allows the user to request a modular install.
	 * <p>
	 * @param parent the parent composite
	 */
	private void createAddButton(final Composite parent) {
		rbAdd = new Button(parent, SWT.RADIO);
		final GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		rbAdd.setLayoutData(gridData);
		rbAdd.setText(UITexts.installSelectionPage_addText);
		rbAdd.setBackground(YIMUI.getBgColor());
		rbAdd.setData(OperationType.ADD_MORE);
		
		final String description = UITexts.installSelectionPage_addDescription;
		final SelectionListener listener = createListener(description, false);
		rbAdd.addSelectionListener(listener);
		
		if (info.isInstallMode(InstallWizardInfo.EXTEND_INSTALL)) {
			rbAdd.setSelection(true);
			initialDescription = description;
		} else {
			rbAdd.setSelection(false);
		}
	}

	/**
	 * Creates the visual separator label
	 * <p>
	 * @param parent the parent composite
	 */
	private void createSeparatorLabel(final Composite parent) {
		final Label sep = new Label(parent, SWT.NONE);
		sep.setBackground(YIMUI.getDisabledLinkFgColor());
		
		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 1;
		gridData.horizontalSpan = 2;
		sep.setLayoutData(gridData);
	}

	/**
	 * Creates the text area that displays the {@link InstallSelectionPage#initialDescription}
	 * <p>
	 * @param parent the parent composite
	 */
	private void createDescriptionArea(final Composite parent) {
		descriptionArea = new Text(parent, SWT.WRAP);
		descriptionArea.setBackground(YIMUI.getInfoBgColor());
		descriptionArea.setEditable(false);
		
		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		descriptionArea.setLayoutData(gridData);
		// initialDescription has been set by whichever radio matches the mode, so this must run
		// after both radios exist.
		descriptionArea.setText(initialDescription);
	}

	/**
	 * Creates a selection listener that performs default processing for this 
	 * page
	 * <p>
	 * @param description
	 * @param platformOnly
	 * @return the listener
	 */
	private SelectionListener createListener(final String description, final boolean platformOnly) {
		// platformOnly picks the mode that a selection of this radio sets: PLATFORM_INSTALL if
		// true, otherwise EXTEND_INSTALL.
		final SelectionListener listener = new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(final SelectionEvent evt) {
				handleRadioSelection(evt, description, platformOnly);
			}
		};
		return listener;
	}

	/**
	 * Performs default selection processing for the radio buttons
	 * <p>
	 * @param evt the selection event
	 * @param description
	 * @param platformOnly
	 */
	final void handleRadioSelection(final SelectionEvent evt, final String description, final boolean platformOnly) {
		final Button button = (Button) evt.widget;
		// SWT radios also fire on the button losing selection, so only the newly selected button
		// updates the state.
		if (button.getSelection()) {
			descriptionArea.setText(description);
			final int mode = platformOnly ? InstallWizardInfo.PLATFORM_INSTALL : InstallWizardInfo.EXTEND_INSTALL;
			
			info.setInstallMode(mode);
			
			// Update 
			handleState();
			
			// Update the status line and the Finish button enablement.
			updateStatus(validate());
		}
	}

	/**
	 * Cached class object of this page, resolved on first use.
	 */
	static Class pageClass;
	
}
