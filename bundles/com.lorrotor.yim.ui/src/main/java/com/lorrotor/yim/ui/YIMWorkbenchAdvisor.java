package com.lorrotor.yim.ui;

import com.lorrotor.yim.core.operation.job.OperationJobFamily;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.progress.IProgressService;

/**
 * Workbench advisor of the YIM application.
 */
public class YIMWorkbenchAdvisor 
extends WorkbenchAdvisor 
{
    /**
     * The cached perspective 'Class' object.
     */
    static Class cachedPerspectiveClass;
    
	public YIMWorkbenchAdvisor() 
	{
		super();
	}

	/*
	 * @see WorkbenchAdvisor#getInitialWindowPerspectiveId()
	 */
	public String getInitialWindowPerspectiveId() 
	{
		// Load the perspective class once and cache it.
		Class c = cachedPerspectiveClass;
		if (c == null) 
		{
			try {
				// The perspective id is the perspective's class name. The checked
				// ClassNotFoundException is rethrown as an unchecked error because this override
				// cannot declare it.
				c = Class.forName("com.lorrotor.yim.ui.perspective.YIMPerspective");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			// Unsynchronized caching is harmless here, because concurrent callers would store the
			// same Class object.
			cachedPerspectiveClass = c;
		}

		return c.getName(); 
	}

	/*
	 * @see WorkbenchAdvisor#preShutdown()
	 */
	public boolean preShutdown() 
	{
	    boolean result = true;
	    
        // Any job of the operation family, running or queued, blocks shutdown. The user is told
        // why, and super.preShutdown() is then not consulted.
        Job[] jobs = Job.getJobManager().find(OperationJobFamily.INSTANCE);
        if (jobs.length > 0) {
		    String msg = UITexts.yimWorkbenchAdvisor_installing_msg;
		    IWorkbench workbench = PlatformUI.getWorkbench();
		    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		    Shell shell = window != null ? window.getShell() : null;
		    
		    MessageDialog.openInformation(shell, 
	                UITexts.yimWorkbenchAdvisor_installing, 
	                msg);

		    result = false;
		}
	    
	    // Call the super implementation only if we are allowed to shut down the app ...
	    if (result &&  super.preShutdown()) {
	        return true;
	    }
	    else {
	        return false;
	    }
	}

	/**
	 * This method is called before the creation of the first workbench window.
	 */
	public void preStartup() 
	{
	    // The image registry must be filled before the progress icon is looked up by key.
	    UIImages.initializeImageRegistry();

	    IWorkbench workbench = PlatformUI.getWorkbench();
	    IProgressService service = workbench.getProgressService();
	    String key = "PROGRESS_PLATFORM";
	    ImageDescriptor imgDesc = UIImages.getImageDescriptor(key);
	    service.registerIconForFamily(imgDesc, OperationJobFamily.INSTANCE);

	    // The views of the first window show the end-user or the corporate UI, so the activity
	    // must be set before they are made; postStartup runs the initializers only afterwards.
	    new ActivityInitializer().run();
	}		


	/**
	 * The plug-in's initializers and trim need the running workbench.
	 */
	public void postStartup()
	{
		YIMUI.getDefault().startUI();
	}

	/**
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#createWorkbenchWindowAdvisor(org.eclipse.ui.application.IWorkbenchWindowConfigurer)
	 */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) 
	{
	    return new YIMWbWindowAdvisor(configurer);
	}
}
