/*
 * Builds the login area from identity provider extensions and runs the login they request in a
 * background job. Available extensions are filtered by a fixed list of configured ids, and each
 * one gets its own UI plus a listener that turns a login request into a login manager call. Below
 * the provider area, a stacked row shows either a message label or an indeterminate progress bar.
 * All widget updates from the job go back through the display's async queue, and they are skipped
 * once this composite is disposed.
 */
package com.lorrotor.yim.ui.base.internal.identity;

import com.lorrotor.lib.Crypt;
import com.lorrotor.model.persistence.LorrotorCredentials;
import com.lorrotor.model.services.ILoginManager;
import com.lorrotor.model.services.ILoginStatus;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.LorrotorJob;
import com.lorrotor.yim.ui.base.identity.IIdentityErrorHandler;
import com.lorrotor.yim.ui.base.identity.TryLoginListener;
import com.lorrotor.yim.ui.base.internal.util.AccountPrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Container for user interfaces of identity provider extensions. Only the
 * configured identity providers are shown: a single provider directly, several
 * providers in a tab folder with one tab for each provider.
 */
public class IdentityProviderChooser extends Composite {

	private ProgressBar progressBar;
	private Control providerArea;
	private Label message;
	/**
	 * Shows exactly one of its two children at a time: the message label while idle, the progress
	 * bar while a login runs.
	 */
	private StackLayout bottomStack = new StackLayout();
	/**
	 * Passed on to each provider, which can use it in place of a button of its own.
	 */
	private final Button loginButton;

	public IdentityProviderChooser(final Composite parent, final Button loginButton) {
		super(parent, SWT.NONE);
		this.loginButton = loginButton;

		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);

		final List<IdentityProviderExtension> providersToShow = getProvidersToShow();
		// Zero matching providers gives a label, one puts that provider's UI straight into this
		// composite, and two or more give one tab per provider.
		if (providersToShow.isEmpty()) {
			providerArea = createNoProviderMessage();
		} else if (providersToShow.size() == 1) {
			providerArea = createExtensionUI(providersToShow.iterator().next(), this);
		} else {
			providerArea = createMultipleProviderUI(providersToShow);
		}
		providerArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Composite bottom = new Composite(this, SWT.NONE);
		bottom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bottom.setLayout(bottomStack);

		progressBar = new ProgressBar(bottom, SWT.INDETERMINATE | SWT.HORIZONTAL);
		progressBar.setVisible(false);

		message = new Label(bottom, SWT.NONE);
		// The message label is the initial top control. The progress bar is hidden as well, so it
		// cannot show until showProgress swaps it in.
		bottomStack.topControl = message;
	}

	private Control createNoProviderMessage() {
		final Label result = new Label(this, SWT.CENTER);
		result.setText("None of the configured identity providers is available.");
		return result;
	}

	private Control createMultipleProviderUI(final List<IdentityProviderExtension> providersToShow) {
		final CTabFolder folder = new CTabFolder(this, SWT.BORDER);
		for (final IdentityProviderExtension ext : providersToShow) {
			final Control extUI = createExtensionUI(ext, folder);
			final CTabItem item = new CTabItem(folder, SWT.NONE);
			// The extension is stored as the tab's data, so a tab can be mapped back to its
			// provider.
			item.setData(ext);
			item.setText(ext.getName());
			item.setImage(ext.getIcon());
			item.setControl(extUI);
		}
		// Selects the first tab. This is safe because the constructor calls this method only when
		// there are at least two providers.
		folder.setSelection(0);
		return folder;
	}

	private Control createExtensionUI(final IdentityProviderExtension extension, final Composite parent) {
		final Control extUI = extension.getProvider().createUI(parent, loginButton, getSavedData(extension.getId()));

		// When the provider asks for a login, the login is queued on the UI thread and the save or
		// clear of the login data runs right away, so it finishes before the login starts.
		final TryLoginListener loginListener = new TryLoginListener() {
			@Override
			public void tryLogin(final String loginData, final boolean saveData) {
				final String id = extension.getId();
				execInUIThread(new Runnable() {
					@Override
					public void run() {
						login(id, loginData);
					}
				});
				if (saveData) {
					AccountPrefsUtil.saveAuthenticationData(id, loginData);
				} else {
					AccountPrefsUtil.clearAuthenticationData(id);
				}
			}
		};
		extension.getProvider().addTryLoginListener(loginListener);

		// Errors the provider reports are shown in red in the message label.
		// MonsoonIdentityProvider ignores the handler.
		extension.getProvider().setErrorHandler(new DefaultErrorHandler());

		return extUI;
	}

	private List<IdentityProviderExtension> getProvidersToShow() {
		final List<String> configuredIds = new ArrayList<String>();
		// Only this id is configured. With it, the result holds just the matching Monsoon
		// extension, or nothing if it is not registered.
		configuredIds.add("com.lorrotor.monsoon");

		final IdentityProviderExtension[] available = UIPlugin.getIdentityProviders();
		final List<IdentityProviderExtension> list = new ArrayList<IdentityProviderExtension>();
		// The order of the result follows the order returned by UIPlugin.getIdentityProviders, and
		// a duplicate entry would be shown twice.
		for (final IdentityProviderExtension extension : available) {
			if (configuredIds.contains(extension.getId())) {
				list.add(extension);
			}
		}
		return list;
	}

	private class DefaultErrorHandler implements IIdentityErrorHandler {
		@Override
		public void report(final String errorMessage, final Throwable throwable) {
			// Skipped after disposal, because getDisplay on a disposed widget throws an SWT
			// exception.
			if (!isDisposed()) {
				getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						message.setText(errorMessage);
						message.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
					}
				});
			}
		}
	}

	private String getSavedData(final String extensionId) {
		return AccountPrefsUtil.getAuthenticationData(extensionId);
	}

	private void login(final String providerId, final String loginData) {
		String[] decrypt = Crypt.decrypt(loginData);
		// If the decrypted data has fewer than two parts, the login proceeds with an empty user id
		// and an empty password.
		if (decrypt.length < 2) decrypt = new String[]{"", ""};
		final LorrotorCredentials creds = new LorrotorCredentials(decrypt[0], decrypt[1]);

		// Any earlier error is cleared and the label goes back to black before the progress bar
		// replaces it.
		message.setText("");
		message.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		showProgress(true);

		final ILoginManager loginManager = YimPlugin.getLoginManager();
		final LorrotorJob loginJob = new LorrotorJob("Logging in...") {
			@Override
			public IStatus lorrotorRun(final IProgressMonitor monitor) {
				// This runs in the job, not on the UI thread, so every label change below goes
				// through execInUIThread.
				final ILoginStatus loginStatus = loginManager.login(creds, monitor);
				if (!loginStatus.loginSucceeded()) {
					execInUIThread(new Runnable() {
						@Override
						public void run() {
							message.setText(loginStatus.getMessage());
							message.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
						}
					});
				}
				// Hiding the progress bar is queued after the failure message. Both run in order
				// on the UI thread, so the label comes back already showing the error.
				execInUIThread(new Runnable() {
					@Override
					public void run() {
						showProgress(false);
					}
				});

				// The job always reports OK. Login failure is shown only through the message
				// label.
				return Status.OK_STATUS;
			}
		};
		loginJob.schedule();
	}

	private void execInUIThread(final Runnable runnable) {
		if (!isDisposed()) {
			getDisplay().asyncExec(runnable);
		}
	}

	private void showProgress(final boolean show) {
		if (show) {
			// Shows the progress bar and disables the provider fields while the login runs. Hiding
			// it shows the label again and re-enables them.
			bottomStack.topControl = progressBar;
		} else {
			bottomStack.topControl = message;
		}
		if (!progressBar.isDisposed()) {
			// Re-laying out the parent is needed for StackLayout to show the new top control.
			progressBar.getParent().layout();
			providerArea.setEnabled(!show);
		}
	}

}
