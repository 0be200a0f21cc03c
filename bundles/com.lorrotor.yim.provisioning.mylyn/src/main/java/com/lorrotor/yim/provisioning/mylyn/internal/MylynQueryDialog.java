/*
 * Lets the user pick one registered Mylyn repository type and fill in that type's own form to
 * create queries. Picking a type disposes the previous form and has the extension's dialog object
 * build a new one inside a shared composite. It then hands that object this dialog so it can
 * report through setStatus, which drives the message and the OK button. After closing, getResult
 * asks the last picked extension for its items; the title image is created here and disposed with
 * the dialog area.
 */
package com.lorrotor.yim.provisioning.mylyn.internal;

import com.lorrotor.yim.provisioning.StatusUtil;
import com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo.Extension;
import com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo.IMylynRepositoryTypeDialog;
import com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo.MylynExtensionLabelProvider;
import com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo.MylynRepositoryTypeInfo;
import com.lorrotor.yim.ui.base.UIPlugin;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

public class MylynQueryDialog extends TitleAreaDialog {
	/**
	 * Used as the bundle symbolic name when looking up the icon.
	 */
	private static String EXTENSION_ID = "com.lorrotor.yim.provisioning.mylyn";
	private static String MYLYN_ICON_NAME = "icons/mylyn_big.gif";
	private static String STD_DIALOG_MSG = "Select a repository-type and set its query name and url, to setup a mylyn query.";

	/**
	 * The type whose form is currently shown; read by getResult and compared by the selection
	 * listener.
	 */
	private Extension curExtension = null;

	MylynQueryDialog(Shell shell) {
		super(shell);
		// Adds resizing to the default dialog shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Returns an empty array when no type was picked; an IOException from the extension is logged
	 * and also gives the empty array.
	 */
	MylynItem[] getResult() {
		MylynItem[] resultSet = new MylynItem[0];
		if (getCurExtension() != null) {
			try {
				resultSet = getCurExtension().getDialogClass().getResult();
			} catch (IOException exc) {
				UIPlugin.log("Could not filter XML content.", exc);
			}
		}

		return resultSet;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Extension[] repositoryTypeDialogs = MylynRepositoryTypeInfo
				.getExtensions();

		Composite dialogArea = new Composite(parent, SWT.NONE);
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 280;
		dialogArea.setLayoutData(gridData);
		// Two columns: the label and the type table share the first row, and the attribute area
		// below spans both.
		dialogArea.setLayout(new GridLayout(2, false));

		this.setTitle("Create new Mylyn Queries");
		final Image mylynImage = getImage();
		if (mylynImage != null) {
			this.setTitleImage(mylynImage);
			dialogArea.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					mylynImage.dispose();
				}
			});
		}

		final Label label = new Label(dialogArea, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		label.setText("Repository Type");

		final TableViewer viewer = new TableViewer(dialogArea, SWT.BORDER);
		final GridData treeGD = new GridData(GridData.FILL_HORIZONTAL);
		treeGD.heightHint = 64;
		viewer.getControl().setLayoutData(treeGD);

		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new MylynExtensionLabelProvider());

		viewer.setInput(repositoryTypeDialogs);

		final Composite compositeRepositoryAttributes = new Composite(
				dialogArea, SWT.NONE);
		compositeRepositoryAttributes.setLayout(new GridLayout(1, false));
		final GridData craGD = new GridData(GridData.FILL_BOTH);
		craGD.horizontalSpan = 2;
		compositeRepositoryAttributes.setLayoutData(craGD);

		viewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					// Form built for the current type, kept here so the next pick can dispose it.
					private Composite composite = null;

					public void selectionChanged(SelectionChangedEvent event) {
						final ISelection selection = event.getSelection();
						final IStructuredSelection ssel = (IStructuredSelection) selection;
						final Object elem = ssel.getFirstElement();
						// Reselecting the current type does nothing, so values already typed into
						// its form are kept.
						if (elem instanceof Extension && elem != getCurExtension()) {
							if (composite != null && !composite.isDisposed()) {
								composite.dispose();
							}
							final Extension extension = (Extension) elem;
							final IMylynRepositoryTypeDialog dialogContent = extension
									.getDialogClass();
							composite = new Composite(
									compositeRepositoryAttributes, SWT.NONE);
							composite.setLayout(new GridLayout(1, false));
							final GridData gd = new GridData(
									GridData.FILL_BOTH);
							gd.horizontalIndent = 0;
							gd.verticalIndent = 0;
							composite.setLayoutData(gd);

							// Resets the message and enables OK before the new form is built, so
							// any status the form reports afterwards takes over.
							setStatus(new Status(IStatus.OK,
									"com.lorrotor.yim.provisioning.mylyn",
									STD_DIALOG_MSG));
							dialogContent.createDialogContent(composite);
							dialogContent.setDialog(MylynQueryDialog.this);
							// layout(true) makes the attribute area lay out the newly built form.
							compositeRepositoryAttributes.layout(true);
							setCurExtension(extension);
						}
					}
				});

		// Selecting the first extension fires the listener above, so its form is already shown
		// when the dialog opens.
		viewer.setSelection(new StructuredSelection(repositoryTypeDialogs[0]), false);
		getShell().setText("New Mylyn Query");
		return dialogArea;
	}

	public Extension getCurExtension() {
		return curExtension;
	}

	public void setCurExtension(Extension curExtension) {
		this.curExtension = curExtension;
	}

	/**
	 * During createDialogArea the button bar does not exist yet, so getButton returns null and
	 * only the message is set; afterwards OK is enabled exactly when the status is OK.
	 */
	public void setStatus(IStatus status) {
		int type = StatusUtil.IStatus2IMessageProviderStatus(status);   	

		if( status != null ) {
			setMessage(status.getMessage(), type);
			Button okButton = getButton(IDialogConstants.OK_ID);
			if( okButton != null ) {
				okButton.setEnabled(status.isOK());
			}
		}
	}

	/**
	 * Creates the Mylyn title image from this plug-in's icons.
	 *
	 * @return the created Image
	 */
	private Image getImage() {
		Bundle bundle = Platform.getBundle(EXTENSION_ID);
		final URL url = FileLocator.find(bundle, new Path(MYLYN_ICON_NAME), null);
		ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
		// createImage allocates a new Image on each call; createDialogArea disposes it together
		// with the dialog area.
		return descriptor.createImage();
	}

}
