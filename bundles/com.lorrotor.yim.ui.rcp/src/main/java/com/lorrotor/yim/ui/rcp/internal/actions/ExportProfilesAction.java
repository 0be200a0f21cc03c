package com.lorrotor.yim.ui.rcp.internal.actions;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.Monsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * This action writes the selected profile to disk in its serialized Monsoon
 * form. The Lorrotor file extension (".lorrotor") will be associated.
 */
public class ExportProfilesAction implements IViewActionDelegate {
	/**
	 * Used both for the dialog filter pattern "*.lorrotor" and for the suffix of the suggested file
	 * name.
	 */
	private static final String FILE_EXTENSION = "lorrotor"; //$NON-NLS-1$
	private ILorrotorProfile profileData;
	private Exception getProvisioningException = null;
	private Shell shell;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(final IViewPart view) {
		setShell(view.getSite().getShell());
	}

	/**
	 * Sets the shell to be used when this action opens a dialog. Normally the
	 * results of getShell() on the view's site will be used.
	 * 
	 * @param shell
	 */
	public void setShell(final Shell shell) {
		this.shell = shell;
	}

	/**
	 * {@inheritDoc}
	 */
	public void selectionChanged(final IAction action,
			final ISelection selection) {
		setSelection(selection);
		// The menu item stays disabled unless setSelection found exactly one profile.
		action.setEnabled(profileData != null);
	}

	/**
	 * Clears profileData first, so an empty, multiple or non-structured selection, or one element
	 * that is not an ILorrotorProfile, leaves nothing to export.
	 */
	public void setSelection(final ISelection selection) {
		profileData = null;
		if (selection instanceof IStructuredSelection) {
			final IStructuredSelection ss = ((IStructuredSelection) selection);
			if (ss.size() == 1) {
				final Object element = ss.getFirstElement();
				if (element instanceof ILorrotorProfile) {
					profileData = (ILorrotorProfile) element;
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void run(final IAction action) {
		final FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*." + FILE_EXTENSION }); //$NON-NLS-1$
		dialog.setFileName(createFileName());

		// open returns null when the user cancels, and nothing is written then.
		final String fileName = dialog.open();
		if (fileName != null) {
			if (canWrite(fileName)) {
				save(fileName);
			}
		}
	}

	/**
	 * Returns true for a new path. An existing file is only overwritten after the user confirms,
	 * and declining cancels the export.
	 */
	private boolean canWrite(final String fileName) {
		boolean result = false;
		final File file = new File(fileName);
		final boolean exists = file.exists();
		if (exists) {
			final String title = "Confirm File Overwrite";
			final String message = "The file " + fileName + " exists.\nDo you want to overwrite it?";
			result = MessageDialog.openConfirm(shell, title, message);
		} else {
			result = true;
		}
		return result;
	}

	private void save(final String fileName) {
		final String content = createProfileString();
		// The warning does not stop the export: the serialized content is still written
		// afterwards.
		if (getProvisioningException != null) {
			final String logMessage = "Could not get provisioning for profile " + profileData.getName();
			UIPlugin.log(logMessage, getProvisioningException);
			final String uiMessage = "Failed to read provisioning data for this profile.Exporting profile without provisioning...";
			MessageDialog.openWarning(shell,
					"Provisioning Error", uiMessage);
		}
		saveFilePlain(fileName, content);
	}

	/**
	 * Writes the string as UTF-8 bytes and replaces any existing contents. A write failure is
	 * logged and shown to the user; a failure on close is ignored.
	 */
	private void saveFilePlain(final String fileName, final String encryptedContent) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(fileName);
			os.write(encryptedContent.getBytes("UTF-8")); //$NON-NLS-1$
		} catch (final IOException e) {
			final String message = "Could not write profiles file " + fileName + '.';
			YimPlugin.log(message, e);
			final String checkLog = "See log for details.";
			MessageDialog.openError(
					shell,
					"File Error",
					message + checkLog);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (final IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Builds the file name of the profile to be written from the selection.
	 * 
	 * @return A String with the file name without path, with extension
	 */
	private String createFileName() {
		// Falls back to "profiles.lorrotor" without a selected profile. Otherwise the profile name is
		// used unchanged, e.g. "Team" gives "Team.lorrotor".
		String result = "profiles";
		if (profileData != null) {
			result = profileData.getName();
		}
		result = result + '.' + FILE_EXTENSION;
		return result;
	}

	/**
	 * Serializes the selected profile with Monsoon.
	 * 
	 * @return A String with the serialized profile
	 */
	private String createProfileString() {
		return Monsoon.serialize(profileData);	}

}
