/*
 * Shows a dialog for sharing a profile. Running the action opens a ShareProfileDialog on the
 * stored shell. The dialog lays out an explanatory text, the profile name in bold and the profile
 * id in a read-only field. Its button bar holds a save button, which hands the same profile to
 * SaveLinkAction, and a Close button. The bold font is created lazily while the dialog area is
 * built and is destroyed when the dialog closes, so its lifetime follows one dialog instance.
 */
package com.lorrotor.yim.ui.base.internal.actions;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.ui.base.UIImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This action opens a dialog to share a scenario (profile).
 */
public class ShareProfile extends Action {
	
	/**
	 * Read each time a dialog is built, so the name and id shown are the profile's values at that
	 * moment.
	 */
	private final ILorrotorProfile profile;
	private final Shell shell;

	/**
	 * Constructs the "ShareProfile" action for the given profile
	 * where dialog will be opened within <code>shell</code>
	 * if the action is run.
	 */
	public ShareProfile(ILorrotorProfile profile, Shell shell) {
		this.profile = profile;
		this.shell = shell;
	}
	
	/**
	 * @see Action#run()
	 */
	@Override
	public void run() {
		new ShareProfileDialog(shell).open();
	}
	
	/**
	 * An inner class, so it can read the enclosing action's profile; each run creates a fresh
	 * instance, and each dialog gets its own bold font.
	 */
	private class ShareProfileDialog extends Dialog {
		/**
		 * Created only on the first getBoldFont call and kept paired with boldFontDescriptor,
		 * which close uses to destroy it.
		 */
		private Font boldFont;
		private FontDescriptor boldFontDescriptor;
		
		protected ShareProfileDialog(Shell shell) {
			super(shell);
		}

		/**
		 * @see Dialog#configureShell(Shell)
		 */
		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("Share Profile");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite result = new Composite(parent, SWT.NONE);
			result.setLayout(new GridLayout(2, false));

			Label message = new Label(result, SWT.WRAP);
			message.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
			message.setText("Share a copy of the URL or the .lorrotor file to someone to provide access to this profile.\n" +
					"The Lorrotor profile can only be edited by the owner of the profile.\n" +
					"To use the profile, a Lorrotor Launcher must be installed first.");

			Label separator = new Label(result, SWT.HORIZONTAL | SWT.SEPARATOR);
			separator.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));

			// Show profile name
			Label nameLabel = new Label(result, SWT.NONE);
			nameLabel.setText("Profile:");
			
			Label name = new Label(result, SWT.WRAP);
			// The bold variant comes from the label's current font data, so face and size match
			// and only the style changes.
			name.setFont(getBoldFont(name.getFont(), name.getDisplay()));
			name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			name.setText(profile.getName());

			// Show profile id
			Label idLabel = new Label(result, SWT.NONE);
			idLabel.setText("Identifier:");

			// A read-only Text, unlike a Label, lets the user select and copy the identifier.
			Text id = new Text(result, SWT.BORDER | SWT.READ_ONLY);
			id.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			id.setText(profile.getId());
			id.setBackground(id.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			
			return result;
		}

		@Override
		public boolean close() {
			// Both are set only after getBoldFont has run; the font is released before super.close
			// tears down the shell.
			if(boldFontDescriptor != null && boldFont != null)	{
				boldFontDescriptor.destroyFont(boldFont);
			}				
			return super.close();
		}
		
		private Font getBoldFont(Font font, Display display) {
			if(boldFont == null) {
				FontDescriptor fd = FontDescriptor.createFrom(font.getFontData());
				boldFontDescriptor = fd.setStyle(SWT.BOLD);
				boldFont = boldFontDescriptor.createFont(display);
			}
			
			return boldFont;
		}
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// Save link as a file button
			createSaveButton(parent);

			// OK_ID with default set to true lets Enter close the dialog through the normal OK
			// handling.
			createButton(parent, IDialogConstants.OK_ID, "Close", true);
		}
		
		private void createSaveButton(final Composite parent) {
			// Increment the number of columns in the button bar
			((GridLayout) parent.getLayout()).numColumns++;
			Button saveBtn = new Button(parent, SWT.PUSH);
			saveBtn.setText("Save to local file...");
			Image image = UIImages.getImage("SCHEDULE_DOWNLOAD");
			saveBtn.setImage(image);
			saveBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The dialog's own shell is the parent, so the save action's UI opens over
					// this dialog.
					new SaveLinkAction(parent.getShell(), profile).run();
				}
			});
			setButtonLayoutData(saveBtn);
		}
	};
}
