/*
 * Background job that fetches a text briefing for one feature from a server and shows it in the
 * info view. run builds a query URL from the feature's id and version, the platform locale and a
 * distribution version. It reads the response line by line while reporting progress, then switches
 * to the UI thread to open the view and hand it the text. Failures from building the URL, reading
 * it and opening the view are collected in one DefaultStatus, which is logged afterwards, while
 * the job itself still returns OK.
 */
package com.lorrotor.yim.ui.actions.job;

import com.lorrotor.lib.io.IOUtil;
import com.lorrotor.yim.core.internal.util.comm.NetworkManager;
import com.lorrotor.yim.core.model.IDistribution;
import com.lorrotor.yim.core.operation.OperationManager;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.core.util.KnowThyselfUtil;
import com.lorrotor.yim.core.util.MediumReader;
import com.lorrotor.yim.core.util.ModelUtil;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.views.InfoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.core.IFeatureReference;

public class DisplayBriefingJob extends Job {

	private final IFeatureReference ref;
	/**
	 * Cache of the info view class, filled on first use and shared by all instances; its class
	 * name serves as the view id.
	 */
	static Class infoViewClass;

	
	public DisplayBriefingJob(IFeatureReference ref) {
		super(UITexts.displayBriefingJob_name);
		this.ref = ref;
	}

	
	protected IStatus run(IProgressMonitor monitor) {
		IProgressMonitor mon = monitor == null ? new NullProgressMonitor() : monitor;
		// The task is sized at 128 units: 16 once the URL exists and at most 95 from loadContent,
		// so the bar does not fill before done is called.
		mon.beginTask(UITexts.displayBriefingJob_updating, 128);
		
		DefaultStatus status = new DefaultStatus();
		String content = null;
		// When server communication is not permitted, or the URL cannot be built, content stays
		// null and updateView still opens the view but leaves its content alone.
		if (NetworkManager.isServerCommunicationPermitted()) {
			URL url = createURL(status);
			if (url != null) {
				mon.worked(16);
				content = loadContent(url, status, mon);
				// A blank result is replaced by the localized no-content text, so the view is
				// updated in that case too. This includes a read cut short by an IOException
				// before any line arrived.
				if (content == null || content.trim().length() == 0) {
					content = getNoContentFoundText();
				}
			}
		}
		// updateView blocks until the UI thread has finished, so a PartInitException it records is
		// already in the status when isOK is checked below.
		updateView(content, status);
		if (!status.isOK()) {
			YIMUI.getDefault().getLog().log(status);
		}
		
		mon.done();
		return Status.OK_STATUS;
	}


	private String getNoContentFoundText() {
		return UITexts.displayBriefingJob_noContentFound;
	}

	private URL createURL(DefaultStatus status) {
		String base = NetworkManager.getFeatureDBURL();
		// The query starts with an ampersand and is appended directly to the base as given; a null
		// base becomes the text null, fails URL parsing and is recorded as a
		// MalformedURLException.
		String urlString = new StringBuffer(String.valueOf(base)).append(getQuery()).toString();
		URL result = null;
		try {
			result = new URL(urlString);
		} catch (MalformedURLException maux) {
			status.setException(maux);
		}
		return result;
	}
	
	private String getQuery() {
		String version = ModelUtil.getFeatureVersion(ref).toString();
		String locale = Platform.getNL();
		String distVersion = getYfesVersion();
		String id = ModelUtil.getFeatureId(ref);
		// For id a, locale en, distribution 1.0 and feature version 2.0 this yields
		// &featureId=a&locale=en&distVersion=1.0&featureVersion=2.0; values are appended
		// unchanged.
		return new StringBuffer(createQueryParam("featureId", id)) //$NON-NLS-1$
				.append(createQueryParam("locale", locale)) //$NON-NLS-1$
				.append(createQueryParam("distVersion", distVersion)) //$NON-NLS-1$
				.append(createQueryParam("featureVersion", version)) //$NON-NLS-1$
				.toString();
	}

	/**
	 * Without YFES the version comes from the distribution read off the medium; with YFES it is
	 * the installed version of the YFES plug-in, and the literal text null is sent if that version
	 * is unknown.
	 */
	private String getYfesVersion() {
		String version = "null"; //$NON-NLS-1$
		if (!OperationManager.getInstance().isUseYFES()) {
			IDistribution distr = MediumReader.readDistribution();
			version = distr.getVersion();
		} else {
			String yfesId = "com.lorrotor.yim.yfes"; //$NON-NLS-1$
			PluginVersionIdentifier pvi = KnowThyselfUtil.getCurrentVersion(yfesId);
			if (pvi != null)  version = pvi.toString();
		}
		return version;
	}

	private String createQueryParam(String name, String value) {
		return new StringBuffer("&").append(name).append("=").append(value).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String loadContent(URL url, DefaultStatus result, IProgressMonitor mon) {
		final StringBuffer sb = new StringBuffer();
		// Each line read costs one tick, but only the first 95 lines report work, which caps
		// progress from reading at 95 units however long the response is.
		int ticks = 96;
		BufferedReader br = null;
		try {
			InputStream is = url.openStream();
			Reader reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
			
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				--ticks;
				if (ticks > 0) mon.worked(1);
				// Lines are joined without separators, so line breaks in the response are lost.
				sb.append(line);
			}
			br.close();
		} catch (IOException ioex ) {
			result.setException(ioex);
		} finally {
			// Closing again here covers the path where reading throws before the close above.
			IOUtil.tryClose(br);
		}
		return sb.toString();
	}


	/**
	 * Runs on the UI thread through syncExec, so the job waits until the view is shown. showView
	 * opens or activates the view by its class name, and content is passed on only if it is
	 * non-null and the part is an InfoView.
	 */
	private void updateView(final String content, final DefaultStatus result) {
		Runnable op = new Runnable() {
			public void run() {
				Class infoClass = infoViewClass;
				if (infoClass == null) {
					try {
						infoClass = Class.forName("com.lorrotor.yim.ui.views.InfoView"); //$NON-NLS-1$
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					infoViewClass = infoClass;
				}
				String viewId = infoClass.getName();
				IWorkbench workbench = PlatformUI.getWorkbench();
				final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				try {
					IViewPart part = window.getActivePage().showView(viewId);
					if (content != null && part instanceof InfoView) {
						InfoView view = (InfoView) part;
						view.updateContent(content);
					}
				} catch (PartInitException paix) {
					result.setException(paix);
				}
			}
		};
		Display.getDefault().syncExec(op);
	}

}
