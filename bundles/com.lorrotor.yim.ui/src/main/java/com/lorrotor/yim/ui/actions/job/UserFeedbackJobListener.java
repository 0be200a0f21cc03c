/*
 * Listener that, once a failure-reporting job finishes, turns its failure cause into user feedback
 * on the UI thread. done first unwraps an InvocationTargetException to look for authorization or
 * network failures reported inside nested CoreException messages. It then picks at most one
 * reaction in a fixed order: an authentication notice, a network-problem notice, an invalid-path
 * report for a missing medium, or an error dialog with logging.
 */
package com.lorrotor.yim.ui.actions.job;

import com.lorrotor.yim.core.operation.Validator;
import com.lorrotor.yim.core.operation.job.AuthorizationFailureException;
import com.lorrotor.yim.core.operation.job.FeedbackUtil;
import com.lorrotor.yim.core.operation.job.IFailureProvidingJob;
import com.lorrotor.yim.core.operation.job.NetworkConnectionException;
import com.lorrotor.yim.core.util.SmartDefaultStatus;
import com.lorrotor.yim.ui.YIMUI;
import com.lorrotor.yim.ui.actions.ReportInvalidPaths;
import com.lorrotor.yim.ui.internal.dialog.AuthenticationRequiredInfo;
import com.lorrotor.yim.ui.internal.dialog.NetworkProblemInfo;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class UserFeedbackJobListener extends JobChangeAdapter {

	private final IFailureProvidingJob job;
	
	
	public UserFeedbackJobListener(IFailureProvidingJob job) {
		// The listener is bound to one job; done rejects events for any other job with
		// IllegalStateException.
		if (job == null) throw new NullPointerException("job"); //$NON-NLS-1$
		this.job = job;
	}

	
	public void done(final IJobChangeEvent event) {
		if (this.job != event.getJob()) {
			throw new IllegalStateException();
		}
		Throwable wrappedThrowable = extractWrappedThrowable(this.job.getFailureCause());
		// Falls back to the raw failure cause when no authorization or network failure was found
		// inside it.
		final Throwable throwable = wrappedThrowable != null ? wrappedThrowable : this.job.getFailureCause();
		if (isFailedAuthentication(throwable)) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					Shell shell = Display.getDefault().getActiveShell();
					// Only the end-user UI gets the authentication notice; other UIs show the
					// general network-problem notice for the same failure.
					if (YIMUI.isEndUserUI()) {
						new AuthenticationRequiredInfo(shell).open();
					} else {
						new NetworkProblemInfo(shell, false).open();
					}
				}
			});
		} else if (isFailedNetworkConnection(throwable)) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					Shell shell = Display.getDefault().getActiveShell();
					new NetworkProblemInfo(shell, false).open();
				}
			});
		} else if (Validator.isMediumMissing(getStatus(this.job.getFailureCause()))) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					IStatus status = getStatus(job.getFailureCause());
					new ReportInvalidPaths(status).run();
				}
			});
		} else if (throwable != null) {
			// Any other failure is logged and shown in an error dialog titled with the job's name,
			// with its message taken from a SmartDefaultStatus built around the throwable.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					SmartDefaultStatus status = new SmartDefaultStatus();
					status.setException(throwable);
					Shell shell = Display.getDefault().getActiveShell();
					String title = event.getJob().getName();
					String message = status.getMessage();
					YIMUI.log(message, throwable);
					MessageDialog.openError(shell, title, message);
				}
			});
		}
	}

	
	private IStatus getStatus(Throwable exc) {
		IStatus result = null;
		if (exc instanceof CoreException) {
			result = ((CoreException) exc).getStatus();
		}
		return result;
	}

	/**
	 * Follows the CoreException chain inside an InvocationTargetException and passes each
	 * exception's text to FeedbackUtil.analyzeStatusMessage; the first authorization or network
	 * exception thrown there ends the walk and is returned. The loop stops once a status holds no
	 * further CoreException, and null is returned for other inputs or when nothing is thrown.
	 */
	private Throwable extractWrappedThrowable(Throwable exc) {
		Throwable result = null;
		if (exc instanceof InvocationTargetException) {
			Throwable cex = ((InvocationTargetException) exc).getCause();
			try {
				while (cex instanceof CoreException) {
					String msg = ((CoreException) cex).toString();
					FeedbackUtil.analyzeStatusMessage(msg);
					cex = ((CoreException) cex).getStatus().getException();
				}
			} catch (AuthorizationFailureException afe) {
				result = afe;
			} catch (NetworkConnectionException nce) {
				result = nce;
			}
		}
		return result;
	}
	
	private boolean isFailedAuthentication(Throwable exc) {
		return exc instanceof AuthorizationFailureException;
	}
	
	private boolean isFailedNetworkConnection(Throwable exc) {
		return exc instanceof NetworkConnectionException;
	}

}
