/*
 * Wizard page that asks whether to install available updates for a profile and stores the answer
 * in the LocalProfileHelper. Each time the page is shown, it computes updates on the UI thread. If
 * none are pending, it skips to the next page. Otherwise it may ask about a major upgrade, then
 * fills the viewer with the non-critical and removed IUs. Going back from this page is disabled.
 */
package com.lorrotor.yim.ui.launcher.internal;

import com.lorrotor.launcher.LauncherException;
import com.lorrotor.launcher.ui.LocalProfileHelper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.osgi.framework.Version;

public class SelectOptionalUpdates extends WizardPage {

	/**
	 * Supplies the computed updates and receives the install choice from the radio buttons and the
	 * major-upgrade dialog.
	 */
	private LocalProfileHelper helper;
	private FilteredIUViewer viewer;
	private Button installOptional;
	private Button dontInstallOptional;
	
	public SelectOptionalUpdates(LocalProfileHelper helper) {
		super("Updates");
		setTitle("Select updates");
		setMessage("Updates are available.");
		this.helper = helper;
	}

	public void createControl(Composite parent) {
		Composite choiceComposite = new Composite(parent, SWT.NULL);
		GridDataFactory.fillDefaults()
			.grab(true, true)
			.applyTo(choiceComposite);
		GridLayoutFactory.fillDefaults()
			.applyTo(choiceComposite);
		viewer = new FilteredIUViewer();
		Composite viewerControl = viewer.createControl(choiceComposite);
		GridDataFactory.fillDefaults()
		    .grab(true, true)
			.applyTo(viewerControl);		
		Label label = new Label(choiceComposite, SWT.NULL);
		label.setText("Updates are available. Would you like to: ");		
		installOptional = new Button(choiceComposite, SWT.RADIO);
		installOptional.setText("Install updates");
		installOptional.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				helper.setPerformUpdate(installOptional.getSelection());
			}
		});		
		dontInstallOptional = new Button(choiceComposite, SWT.RADIO);
		dontInstallOptional.setText("Do not install updates at this time");
		dontInstallOptional.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				helper.setPerformUpdate(!dontInstallOptional.getSelection());
			}
		});
		// setSelection does not fire selection listeners, so this only sets the initial radio
		// state and does not update the helper's flag.
		installOptional.setSelection(true);
		setControl(choiceComposite);
	}

	 public void setVisible(boolean visible) {
		 super.setVisible(visible);
	     // Updates are recalculated every time the page becomes visible, not only the first time.
	     if (visible) {
	        try {
	           // With fork false the runnable runs in the UI thread and cannot be cancelled, so
	           // the syncExec below runs in that same thread and may touch widgets.
	           getContainer().run(false, false, new IRunnableWithProgress() {
	        	   public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
	        		   helper.calculateUpdates(true, monitor);        		   
	        		   monitor.done();
	        		   Display.getDefault().syncExec(new Runnable() {
	        			   public void run() {
	        				   if (!helper.updatesPending()) {
	        					   // With nothing to choose, the page is marked complete and the
	        					   // wizard moves past it on its own.
	        					   setPageComplete(true);

	        					   getWizard().getContainer().showPage(getNextPage());
	        				   } else {
	        					   if (helper.isMajorUpdate() && warnForMajorUpdates()) {
	        						   Version v = helper.getProposedVersion();
	        						   // Only major and minor are shown; for example, a proposed
	        						   // 5.1.3 reads as 5.1.
	        						   String version = v.getMajor() + "." + v.getMinor();
	        						   String mesg = "This profile is scheduled to be upgraded to " + version + ". " +
	        		                   "This can be configured " +
	        		                   "by opening the profile in the Lorrotor Launcher and choosing a different upgrade strategy.";
	        						   // Button 1, "Do not upgrade at this time", is the default.
	        						   // A result of 0 means the first button; any other result,
	        						   // including closing the dialog, declines.
	        						   int dlgResult = new MessageDialog(getShell(), "Major upgrade pending", null, mesg, MessageDialog.INFORMATION, new String[] {"Yes, perform this upgrade", "Do not upgrade at this time"}, 1).open();
	        	      					System.out.println(dlgResult);
	        	      					if (dlgResult == 0) {
	        	      						// Both radios are set explicitly because programmatic
	        	      						// setSelection neither deselects the sibling nor fires
	        	      						// the listeners, so the helper is updated directly.
	        	      						installOptional.setSelection(true);
	        	      						dontInstallOptional.setSelection(false);
	        	      						helper.setPerformUpdate(true);
	        	      					} else {
	        	      						installOptional.setSelection(false);
	        	      						dontInstallOptional.setSelection(true);
	        	      						helper.setPerformUpdate(false);
	        	      					}
	        	      				}

	        					   // The viewer is filled even when the major upgrade is declined,
	        					   // so the pending updates are still listed.
	        					   viewer.setUpdates(helper.getNonCriticalUpdates());
	        					   viewer.setRemovedIUs(helper.getRemovedIUs());
	        					   viewer.setLabelProvider(new IULabelProvider());
	        					   viewer.createBodyContents(helper.getProfile());
	        				   }
	        			   }

	        			   private boolean warnForMajorUpdates() {
	        				   return true;
	        			   }
	        		   });
	        	   }
	           });
	        } catch (InvocationTargetException e) {
	        	e.printStackTrace();
				// Failures from the progress run are rethrown from setVisible wrapped in
				// LauncherException.
				throw new LauncherException(e);
	        } catch (InterruptedException e) {
	        	e.printStackTrace();
				throw new LauncherException(e);
	        }
	     }

	}
	 
	@Override
	public IWizardPage getPreviousPage() {
		// Returning null keeps the user from going back to an earlier page.
		return null;
	}

}
