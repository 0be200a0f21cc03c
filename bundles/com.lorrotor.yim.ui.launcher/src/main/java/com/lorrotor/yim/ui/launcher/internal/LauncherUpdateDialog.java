/*
 * Shows the outcome of an update check described by an IUpdateDialogInfo, choosing an
 * update-available or an up-to-date layout from info.isUpdatable(). With an update it shows a
 * read-only changelog and offers skip, remind-later and install buttons; otherwise it offers a
 * single Close button. The pressed button's id becomes the return code, so callers learn the
 * user's choice from open()'s result. Building the update layout also calls setUpdate(true) on the
 * info object, which callers can read back through getInfo().
 */
package com.lorrotor.yim.ui.launcher.internal;

import com.lorrotor.yim.ui.rcp.dialogs.IUpdateDialogInfo;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LauncherUpdateDialog extends TitleAreaDialog {

	private final IUpdateDialogInfo info;
	/**
	 * Created in createDialogArea and disposed in close; stays null when the image resource is not
	 * found.
	 */
	private Image titleImage;

	public LauncherUpdateDialog(final Shell shell, final IUpdateDialogInfo info) {
		super(shell);
		this.info = info;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText("Software Update");
	}

	@Override
	public boolean close() {
		boolean result = super.close();
		if(titleImage != null && !titleImage.isDisposed()){
			titleImage.dispose();
			titleImage = null;
		}
		return result;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		try{
			// imageDescriptorFromPlugin returns null for a missing image, so createImage then
			// throws NullPointerException, which is caught and the dialog opens without a title
			// image.
			titleImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.lorrotor.launcher", "images/launcher_update_wizban.png").createImage();
			setTitleImage(titleImage);
		}catch(NullPointerException e){/* title image is optional */}
		if (isUpdatable()) {
			setTitle("A new version of the Lorrotor Launcher is available.");
		} else {
			setTitle("You're up to date!");
		}
		createSeparatorLabel(parent);
		Composite result = new Composite(parent, SWT.NONE);
		result.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(1, false);
		result.setLayout(gridLayout);
		createInfoBlock(result);
		return result;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		if (isUpdatable()) {
			// Letting the button bar fill the width gives the spacer label room to push the last
			// two buttons to the right.
			parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			createButton(parent, IDialogConstants.SKIP_ID, "Skip This Version", false);
			createButtonSeparatorForButtonBar(parent);
			createButton(parent, IDialogConstants.CANCEL_ID, "Remind Me Later", false);
			createButton(parent, IDialogConstants.OK_ID, "Install Update", true);
		} else {
			createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		}
	}

	/**
	 * createButton adds a column to the bar's GridLayout for each button, so the spacer label
	 * needs its own extra column; unequal column widths let it absorb the spare space between Skip
	 * and the other buttons.
	 */
	private void createButtonSeparatorForButtonBar(final Composite parent) {
		// create a spacer label
		Label l = new Label(parent, SWT.NONE);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = (GridLayout)parent.getLayout();
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		// The superclass handles only OK and CANCEL, so SKIP and CLOSE set their own return code
		// and close here.
		super.buttonPressed(buttonId);
		if(IDialogConstants.SKIP_ID == buttonId || IDialogConstants.CLOSE_ID == buttonId){
			setReturnCode(buttonId);
			close();
		}
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	private void createSeparatorLabel(final Composite parent) {
		final Label sep = new Label(parent, SWT.NONE | SWT.HORIZONTAL | SWT.SEPARATOR | SWT.SHADOW_OUT);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// A 2-pixel height hint keeps the separator a thin line under the title area.
		gridData.heightHint = 2;
		gridData.horizontalIndent = 0;
		gridData.verticalIndent = 0;
		sep.setLayoutData(gridData);
	}

	private void createInfoBlock(final Composite parent) {
		int type;
		if (isUpdatable()) {
			Label title = new Label(parent, SWT.NONE);
			title.setText("Details:");
			createChangelog(parent);
			// Only the update branch sets the flag on the shared info; the up-to-date branch
			// leaves it untouched.
			info.setUpdate(true);
			type = IMessageProvider.INFORMATION;
			setMessage(getUpdateMessage(), type);
		} else {
			type = IMessageProvider.INFORMATION;
			setMessage(getNoUpdateMessage(), type);
		}
	}

	private String getNoUpdateMessage() {
		return "Lorrotor Launcher " + info.getCurrentVersion() + " is currently the newest version available.";
	}

	private String getUpdateMessage() {
		return "Lorrotor Launcher " + info.getLatestVersion() + " is now available - you have " + info.getCurrentVersion() + ".";
	}

	private Text createChangelog(final Composite parent) {
		Text result = new Text(parent, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		// A temporary GC reads the text's font height and is disposed at once; eight times that
		// height sizes the box for about eight lines, e.g. 15-pixel lines give a 120-pixel hint
		// before scrolling.
		GC gc = new GC(result);
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 8 * fontMetrics.getHeight();
		result.setLayoutData(gridData);
		result.setEditable(false);
		result.setText(info.getChangelogContent());
		return result;
	}

	private boolean isUpdatable() {
		return info.isUpdatable();
	}

	public IUpdateDialogInfo getInfo() {
		return info;
	}
}
