package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.model.IScenario;
import com.lorrotor.yim.core.operation.Validator;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.ui.UIImages;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.job.UserFeedbackJobListener;

import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Installs the given scenarios into a target the user chooses. An existing 
 * installation is extended; any other directory gets a new platform first. 
 * The installation itself runs as a {@link ComprehensiveInstallJob}.
 */
public class InstallScenarioDialog extends TitleAreaDialog {

	/**
	 * Holds the scenarios, the target path and the install mode.
	 */
	final InstallWizardInfo info;
	
	/**
	 * The scenarios to install, in the caller's order.
	 */
	private final java.util.List<IScenario> scenarios;

	/**
	 * Creates the dialog for the given scenarios.
	 * <p>
	 * @param parentShell the parent shell
	 * @param scenarios the scenarios to install
	 */
	public InstallScenarioDialog(final Shell parentShell, final java.util.List<IScenario> scenarios) {
		super(parentShell);
		setHelpAvailable(false);
		this.scenarios = scenarios;
		this.info = new InstallWizardInfo(new InstallWizardValidator());
		this.info.setUpdatePlatform(false);
		for (final Iterator<IScenario> iter = scenarios.iterator(); iter.hasNext();) {
			info.addScenario(iter.next());
		}
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(UITexts.installScenarioDialog_windowTitle);
	}

	/**
	 * Shows the scenarios and a field for the target path.
	 * 
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		setTitle(UITexts.installScenarioDialog_windowTitle);
		setTitleImage(UIImages.getImage("WIZ_INSTALL")); //$NON-NLS-1$
		final Composite area = (Composite) super.createDialogArea(parent);
		final Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setBackground(YIMUI.getBgColor());
		
		createScenarioGroup(composite);
		
		final ModifyListener pathModifyListener = new ModifyListener() {
			public void modifyText(final ModifyEvent evt) {
				info.setInstallPath(((Text) evt.widget).getText());
				updateStatus();
			}
		};
		final PathSettingField psField = new PathSettingField(composite, UITexts.installPathsPage_siteGrpText,
				info.getInstallPath(), UITexts.installPathsPage_siteDescription, pathModifyListener);
		psField.setMargin(0);
		
		return area;
	}

	/**
	 * Validates once the OK button exists.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateStatus();
	}

	/**
	 * Starts the installation. If the platform archive has to be downloaded 
	 * first, the user is asked; without consent the dialog stays open.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		if (info.isInstallMode(InstallWizardInfo.PLATFORM_INSTALL) && !info.canInstallPlatform()) {
			final boolean download = MessageDialog.openQuestion(getShell(), UITexts.installScenarioDialog_ypaDownloadTitle,
					UITexts.installScenarioDialog_ypaDownloadMsg);
			if (!download)
				return;
			info.setUpdatePlatform(true);
		}
		
		// Same as the install wizard's finish: an UserFeedbackJobListener will inform the user.
		final Runnable operation = new Runnable() {
			public void run() {
				info.writePrefs(getShell());
				final ComprehensiveInstallJob installJob = new ComprehensiveInstallJob(info, getShell().getDisplay());
				installJob.addJobChangeListener(new UserFeedbackJobListener(installJob));
				installJob.schedule();
			}
		};
		BusyIndicator.showWhile(getShell().getDisplay(), operation);
		
		super.okPressed();
	}

	/**
	 * Creates the group listing the names of the scenarios to install.
	 * <p>
	 * @param parent the parent composite
	 */
	private void createScenarioGroup(final Composite parent) {
		final Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(UITexts.installScenarioDialog_groupTitle);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setBackground(YIMUI.getBgColor());
		
		final Label infoLabel = new Label(group, SWT.WRAP);
		infoLabel.setText(UITexts.installScenarioDialog_groupInfo);
		infoLabel.setBackground(YIMUI.getInfoBgColor());
		infoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		final List list = new List(group, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = list.getItemHeight() * 5;
		list.setLayoutData(gridData);
		for (final Iterator<IScenario> iter = scenarios.iterator(); iter.hasNext();) {
			list.add(iter.next().getName());
		}
	}

	/**
	 * Chooses the install mode from the target path: an installation that can 
	 * be extended is extended, anything else gets a platform install. Then 
	 * shows the state of medium and path and enables OK unless there is an error.
	 */
	final void updateStatus() {
		final boolean extendable = !Validator.validateForAdd(info.getInstallPath()).matches(IStatus.ERROR);
		info.setInstallMode(extendable ? InstallWizardInfo.EXTEND_INSTALL : InstallWizardInfo.PLATFORM_INSTALL);
		
		final IStatus status = DefaultStatus.getMostSevere(new IStatus[] { info.hasGoodMedium(), info.hasGoodPath() });
		final String message = "".equals(status.getMessage()) ? null : status.getMessage(); //$NON-NLS-1$
		if (status.matches(IStatus.ERROR)) {
			setErrorMessage(message);
		} else {
			setErrorMessage(null);
			setMessage(message, status.matches(IStatus.WARNING) ? IMessageProvider.WARNING : IMessageProvider.INFORMATION);
		}
		
		final Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(!status.matches(IStatus.ERROR));
	}
	
}
