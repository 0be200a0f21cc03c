package com.lorrotor.yim.ui;

import com.lorrotor.yim.core.model.IDistribution;
import com.lorrotor.yim.core.util.KnowThyselfUtil;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.ui.internal.trim.LorrotorTrimManager;

import java.text.NumberFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class YIMUI 
	extends AbstractUIPlugin 
{
	/** The shared instance. */
	private static YIMUI plugin;
	
	
	/**
	 * Whether startUI() has run.
	 */
	private boolean uiStarted;

	/**
	 * The constructor.
	 */
	public YIMUI() 
	{
		super();
		
		// Every static helper reaches the plug-in through this field, so they all fail until the
		// platform has constructed the plug-in.
		plugin = this;
	}
	
	
	public static String getPluginId() {
		return getDefault().getBundle().getSymbolicName();
	}
	
	
	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) 
	throws Exception {
		super.start(context);
		// Activated before the workbench runs (by the standalone application's advisor), the
		// plug-in starts its UI once the workbench has started.
		if (PlatformUI.isWorkbenchRunning())
			startUI();
	}

	/**
	 * Runs the initializers and starts the trim manager, once.
	 */
	synchronized void startUI() {
		if (uiStarted)
			return;
		uiStarted = true;
		// Initializers run before the trim manager starts. Each one runs through SafeRunner, so
		// one that throws is logged and neither stops the rest nor fails activation.
		runInitializers();

		LorrotorTrimManager.start();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) 
	throws Exception
	{
	    // Only this color is disposed, because it is the only one created here. The system colors
	    // returned by the other getters belong to the display and must never be disposed.
	    if (null != exclamBgColor  &&  !exclamBgColor.isDisposed()) {
	        exclamBgColor.dispose();
	    }
	    
		LorrotorTrimManager.stop();
		
		super.stop(context);
	}


	/**
	 * Returns the shared instance.
	 */
	public static YIMUI getDefault() 
	{
		return plugin;
	}
	
	/**
	 * Logs a message to this plugin's log
	 */
	public static void log(String message) {
	    log(message, null);		
	}

	/**
	 * Logs a message to this plugin's log
	 */
	public static void log(String message, Throwable thr) {
		String pluginId = YIMUI.getDefault().getBundle().getSymbolicName();
		// Every message is logged with ERROR severity, including plain informational ones.
		IStatus status =  new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, thr);
		YIMUI.getDefault().getLog().log(status);
	}

	/**
	 * Tests whether the DebugOption with the given id is set.
	 * 
	 * @param id of the DebugOption
	 * @return true if it is set, else false
	 */
	public static boolean isTracing(String id) {
		String pluginId = getPluginId();
		String pluginIdDebugOption = pluginId + "/trace/" + id;
		
		String value = Platform.getDebugOption(pluginIdDebugOption);
		// Only the value "true" counts, in any letter case. A missing option means false.
		if (value != null && value.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}
	

	
	
	/**
	 * This method is used to determine whether to render the end-user UI
	 * or the internal UI. The activity state is checked on every call because
	 * the internal UI can be switched on/off during runtime.
	 */
	public synchronized static boolean isEndUserUI() 
	{		
		// The activity handle is looked up once and cached. Its defined and enabled state is still
		// read on every call. The activity manager can return a handle for an id that is not
		// defined, hence the isDefined check.
		if (null == endUserActivity) {
			IWorkbenchActivitySupport activitySupport = PlatformUI.getWorkbench().getActivitySupport();
			IActivityManager activityManager = activitySupport.getActivityManager();
			endUserActivity = activityManager.getActivity(ENDUSER_ACTIVITY);
		
		}
		
		if (endUserActivity.isDefined() && endUserActivity.isEnabled()) {
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * Returns the size in a presentation form according to the lorrotor file
	 * management service plug-in version.
	 * 
	 * @param size Size to format
	 * @return Presentation form of the size
	 */
	public static String formatSize(long size)
	{
		// Older YFES reports bytes and newer reports kB. For example, 2097152 bytes from an old
		// YFES becomes 2048 kB and then "2.00 MB".
		return isOldYFES() ? formatSizeB(size) : formatSizeKB(size);
	}
	
	
	/**
	 * @return The background color (system white)
	 */
	public static Color getBgColor()
	{
	    // Display.getCurrent() is null off the UI thread, so these color getters must be called
	    // from the UI thread.
	    return Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	}
	
	
	/**
	 * @return The system's info background color
	 */
	public static Color getInfoBgColor()
	{
	    return Display.getCurrent().getSystemColor( SWT.COLOR_INFO_BACKGROUND );
	}
	
	
	/**
	 * @return The foreground color (system black)
	 */
	public static Color getFgColor()
	{
	    return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
	}	
	
	
	/**
	 * @return The link foreground color (system blue)
	 */
	public static Color getLinkFgColor()
	{
		return Display.getCurrent().getSystemColor( SWT.COLOR_BLUE );
	}	
	
	
	/**
	 * @return The disabled link foreground color (system dark gray)
	 */
	public static Color getDisabledLinkFgColor()
	{
		return Display.getCurrent().getSystemColor( SWT.COLOR_DARK_GRAY );
	}
	
	
	/**
	 * Value computed by {@link #getExclamBgColor()}.
	 */
	private Color exclamBgColor;
	
	/**
	 * @return The exclamation mark background color
	 */
	public static Color getExclamBgColor()
	{
	    // The color is created lazily and without locking, so call this on the UI thread only. It
	    // lives until stop() disposes it.
	    if (null == getDefault().exclamBgColor) {
			RGB rgb = new RGB(255, 102, 0);
			getDefault().exclamBgColor = new Color(Display.getCurrent(), rgb);
	    }

	    return getDefault().exclamBgColor;
	}
	
	
	/**
	 * The title of the workbench window.
	 * 
	 * @return The title of the workbench window.
	 */
	public static String getWindowTitle()
	{
		return UITexts.yimUI_windowTitle;
	}
	
	
	/**
	 * Returns the window title according to the maintained distribution
	 * reader.
	 * 
	 * @return The title to be used for the windows.
	 */
	public static String determineNewWindowTitle()
	{
		IDistribution dist = MediumReader.readDistribution();

		String result = getWindowTitle();
		
		//Only if the new title can be completed properly - with version label.
		if (null == dist  ||  isEmpty(dist.getVersion())) {
			return result;
		}
		
		// String.valueOf turns a null title into "null" rather than throwing.
		result = new StringBuffer(String.valueOf(result))
			.append(" - ")
			.append(UITexts.yimUI_distPrefix)
			.append(dist.getVersion())
			.append(" ")
			.append(dist.getName())
			.toString();

		if (!isEmpty(dist.getPlatform())) {
			result += " (" + dist.getPlatform() + ")";
		}

		return result;
	}
	
	
    /**
     * Checks if the given argument is an empty or null string.
     * 
     * @param input Argument to be checked
     * @return True is the given argument is an empty or null string,
     * otherwise false.
     */
    private static boolean isEmpty(String input)
    {
        // A string of only whitespace also counts as empty.
        if (null == input  ||  input.trim().equals(""))
           return true;
        
        return false;
    }


	/**
	 * Runs all the plug-in initializers extended by clients.
	 */
	private void runInitializers() 
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] config = registry.getConfigurationElementsFor(EXTENSION_PT_INITIALIZERS);
		for (int i = 0; i < config.length; i++) {
			try {
				// Extensions whose class is not a Runnable are silently skipped. A CoreException
				// while creating one is logged and the loop moves on to the next.
				Object initializer = config[i].createExecutableExtension(ATT_CLASS);
				if (initializer instanceof Runnable) {
					// This is an inner class so that handleException can reach this plug-in's log.
					ISafeRunnable safeRunnable = this.new SafeRunnableWrapper((Runnable)initializer);
					SafeRunner.run(safeRunnable);
				}
			} catch (CoreException cex) {
				getLog().log(cex.getStatus());
			}
		}
	}

    /**
     * The name of the enduser activity
     */
    static final String ENDUSER_ACTIVITY = "com.lorrotor.yim.ui.enduser";

    /**
     * The id of the dont-panic cheat sheet.
     */
    public static final String CHEATSHEET_ID = "com.lorrotor.yim.ui.cheatsheets.dontpanic";
	
	
	   	
	/**
	 * The name of the 'class' attribute of the initializers extension point.
	 */
	private static final String ATT_CLASS							= "class";	
	

	/**
	 * Used to check whether to render the internal UI or the end user UI.
	 * This instance is used by the method <code>isEndUserUI()</code>.
	 */
	private static IActivity endUserActivity;
	

    /**
     * The id of the initializers extension point.
     */
    private static final String EXTENSION_PT_INITIALIZERS 			= "com.lorrotor.yim.ui.initializers";

	
	/**
	 * Do we have an old version of YFES (i.e. prior to 2.0.7)?
	 * 
	 * @return Do we have an old version of YFES?
	 */
	private static boolean isOldYFES()
	{
		String id = "com.lorrotor.yim.yfes";
		PluginVersionIdentifier pvi = KnowThyselfUtil.getCurrentVersion(id);
		// If no YFES version is found, YFES is treated as old and sizes are taken as bytes.
		boolean result = true;
		
		if (null != pvi) {
			String sNewPvi = "2.0.7";
			PluginVersionIdentifier newPvi = new PluginVersionIdentifier(sNewPvi);
		
			if (pvi.isGreaterOrEqualTo(newPvi)) {
				result = false;
			}
		}
		
		return result;
	}
	

	/**
	 * For old versions of the lorrotor file management service only.
	 * 
	 * @param size Size in bytes
	 * @return Presentation form of the size
	 */
	private static String formatSizeB(long size)
	{
		// Integer division truncates, so 1023 bytes shows as "0 kB".
		long resultSize = size / 1024;
		
		return formatSizeKB(resultSize);
	}
	
	/**
	 * Returns the size in a presentation form according to the lorrotor file
	 * management service plug-in version.
	 * 
	 * @param size Size in kB
	 * @return String representation of the given size.
	 */
	private static String formatSizeKB(long size)
	{
		String result = "";
		
		// Sizes below 1024 kB, including negative ones, are shown as whole kB. Larger sizes are
		// shown in MB with exactly two decimals in the default locale, e.g. 1536 kB gives "1.50
		// MB" or "1,50 MB".
		if (size < 1024) {
			result = String.valueOf(size) + " kB";
		}
		else {
			double sizeMb = (double) size / 1024.0;
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			
			result = nf.format(sizeMb) + " MB";
		}

		return result;
	}

	
	
	/**
	 * Inner class for running all the plug-in initializers.
	 */
	private class SafeRunnableWrapper implements ISafeRunnable
	{
		private final Runnable operation;
		
		SafeRunnableWrapper(Runnable op)
		{
			operation = op;
		}
		
		/*
		 * @see ISafeRunnable#handleException(Throwable)
		 */
		public void handleException(Throwable throwable)
		{
			// A CoreException already carries a status and is logged as is. Any other throwable is
			// logged with the initializer's class name.
			if (throwable instanceof CoreException)
				getLog().log(((CoreException) throwable).getStatus());
			else {
				String msg = new StringBuffer("Initializer ")
					.append(operation.getClass().getName())
					.append(" caused an exception")
					.toString();
				log(msg, throwable);
			}
		}


		/*
		 * @see ISafeRunnable#run()
		 */
		public void run() throws Exception {
			operation.run();
		}
		
	}
}
