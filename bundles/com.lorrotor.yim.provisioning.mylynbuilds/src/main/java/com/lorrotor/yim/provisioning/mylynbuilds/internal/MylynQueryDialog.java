/*
 * Shows a dialog in which the user picks a registered Mylyn repository type; that type's extension
 * then builds its own input controls in the lower part of the dialog. The chosen Extension is kept
 * in curExtension, and getResult asks that extension's dialog class for the items. Each extension
 * receives this dialog through setDialog so it can call setStatus. setStatus updates the message
 * line and enables OK only for an OK status.
 */
package com.lorrotor.yim.provisioning.mylynbuilds.internal;

import com.lorrotor.yim.provisioning.StatusUtil;
import com.lorrotor.yim.provisioning.mylynbuilds.internal.extensioninfo.Extension;
import com.lorrotor.yim.provisioning.mylynbuilds.internal.extensioninfo.IMylynRepositoryTypeDialog;
import com.lorrotor.yim.provisioning.mylynbuilds.internal.extensioninfo.MylynExtensionLabelProvider;
import com.lorrotor.yim.provisioning.mylynbuilds.internal.extensioninfo.MylynRepositoryTypeInfo;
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
	private static String EXTENSION_ID = "com.lorrotor.yim.provisioning.mylynbuilds";
	private static String MYLYN_ICON_NAME = "icons/mylyn_big.gif";
	private static String STD_DIALOG_MSG = "Select a repository-type and set its query name and url, to setup a mylyn query.";
	/**
	 * Null until the first selection event; while it is null, getResult returns an empty array.
	 */
	private Extension curExtension = null;

	MylynQueryDialog(Shell shell) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	MylynBuildItem[] getResult() {
		MylynBuildItem[] resultSet = new MylynBuildItem[0];
		if(getCurExtension()!=null) {
			try {
				// Delegates entirely to the chosen extension; an IOException is logged and the
				// empty array is returned.
				resultSet = getCurExtension().getDialogClass().getResult();
			} catch (IOException exc) {
				UIPlugin.log("Could not filter XML content.", exc );
			}
		}
		return resultSet;
	}

	protected Control createDialogArea(Composite parent) {
		
		// retrieve available repository types from extension registry
		final Extension[] repositoryTypeDialogs = MylynRepositoryTypeInfo.getExtensions();		
		
		// initialize dialog
		Composite dialogArea = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// Sets a preferred width of 280 pixels; SWT.RESIZE on the shell still lets the user resize
		// the dialog.
		gridData.widthHint = 280;
		dialogArea.setLayoutData(gridData);
		dialogArea.setLayout(new GridLayout(2, false));
		
		// set the title
		setTitle("Create new Mylyn Queries");
		
		// set the title image
		final Image mylynImage = getImage();
		if(mylynImage!=null) {
			setTitleImage(mylynImage);
			// createImage allocates a new image, so it is disposed together with the dialog area.
			dialogArea.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					mylynImage.dispose();
				}
			});
		}
		
		// label for the list of choices
		Label label = new Label(dialogArea, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		label.setText("Repository Type");
		
		// list of choices
		TableViewer viewer = new TableViewer(dialogArea, SWT.BORDER);
		GridData treeGD = new GridData(GridData.FILL_HORIZONTAL);
		treeGD.heightHint = 64;
		viewer.getControl().setLayoutData(treeGD);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new MylynExtensionLabelProvider());
		viewer.setInput(repositoryTypeDialogs);
		
		// Widget for the custom part of the dialog
		final Composite compositeRepositoryAttributes = new Composite(dialogArea, SWT.NONE);
		compositeRepositoryAttributes.setLayout(new GridLayout(1, false));
		GridData craGD = new GridData(GridData.FILL_BOTH);
		// Spans both grid columns, so the extension content gets the full dialog width below the
		// label and the list.
		craGD.horizontalSpan = 2;
		compositeRepositoryAttributes.setLayoutData(craGD);
		
		// set what happens, when choices are selected
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			// Holds the content built for the previous selection so it can be disposed when
			// another type is chosen.
			private Composite composite = null;

			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				IStructuredSelection ssel = (IStructuredSelection) selection;
				Object elem = ssel.getFirstElement();
				// Identity comparison: reselecting the current extension, or an empty selection,
				// leaves the existing controls in place.
				if (elem instanceof Extension && elem != getCurExtension()) {
					if (composite != null && !composite.isDisposed())
						composite.dispose();
					Extension extension = (Extension) elem;
					IMylynRepositoryTypeDialog dialogContent = extension.getDialogClass();
					composite = new Composite(compositeRepositoryAttributes, SWT.NONE);
					composite.setLayout(new GridLayout(1, false));
					GridData gd = new GridData(GridData.FILL_BOTH);
					gd.horizontalIndent = 0;
					gd.verticalIndent = 0;
					composite.setLayoutData(gd);
					// Resets the message and OK state left by the previous extension before the
					// new one builds its content.
					setStatus(new Status(IStatus.OK, "com.lorrotor.yim.provisioning.mylynbuilds", STD_DIALOG_MSG));
					dialogContent.createDialogContent(composite);
					// Passes this dialog back after the content exists, so the extension can
					// report its status through setStatus.
					dialogContent.setDialog(MylynQueryDialog.this);
					// layout(true) discards cached sizes so the newly created composite gets
					// placed.
					compositeRepositoryAttributes.layout(true);
					setCurExtension(extension);
				}
			}
		});
		// Selecting the first type without revealing it fires the listener above, so that type's
		// controls show when the dialog opens.
		viewer.setSelection(new StructuredSelection(repositoryTypeDialogs[0]), false);
		
		// set the text of the dialog
		getShell().setText("New Mylyn Query");
		
		// return the composite
		return dialogArea;
	}
	
	public Extension getCurExtension() {
		return curExtension;
	}
	
	public void setCurExtension(Extension curExtension) {
		this.curExtension = curExtension;
	}
	
	public void setStatus(IStatus status) {
		int type = StatusUtil.IStatus2IMessageProviderStatus(status);
		
		if (status != null) {
			setMessage(status.getMessage(), type);
			// Null while the dialog area is being built, because Dialog creates the button bar
			// after createDialogArea; in that case only the message is set.
			Button okButton = getButton(IDialogConstants.OK_ID);
			if(okButton!=null)
				okButton.setEnabled(status.isOK());
		}
	}
	
	private Image getImage() {
		Bundle bundle = Platform.getBundle(EXTENSION_ID);
		URL url = FileLocator.find(bundle, new Path(MYLYN_ICON_NAME), null);
		// Each call creates a new Image, which the caller must dispose.
		return ImageDescriptor.createFromURL(url).createImage();
	}
}
