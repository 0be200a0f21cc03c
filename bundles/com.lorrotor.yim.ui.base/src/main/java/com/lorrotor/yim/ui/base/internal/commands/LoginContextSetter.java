package com.lorrotor.yim.ui.base.internal.commands;

import com.lorrotor.lib.ParamCheck;
import com.lorrotor.model.services.ILoginListener;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

/**
 * Sets the key binding contexts according to the current login state.
 */
public class LoginContextSetter implements ILoginListener {

	private final IContextService contextService;
	/**
	 * Current activation; null until the first state change, then replaced on every change.
	 */
	private IContextActivation active;
	private final Display display;

	/** Context id for logged in state */
	public static final String LOGGEDIN_CONTEXT_ID = "com.lorrotor.yim.ui.base.context.loggedin";
	/** Context id for logged out state */
	public static final String LOGGEDOUT_CONTEXT_ID = "com.lorrotor.yim.ui.base.context.loggedout";

	/**
	 * Creates a new instance and generates an initial event to get
	 * started.
	 * 
	 * @param service
	 *            the contextService used for both login states
	 * @param display
	 *            the SWT display (needed to synchronize event) - must not be <code>null</code>
	 * @param initiallyLoggedIn
	 *            set to <code>true</code> when the user was already logged in when this listener is first used
	 * @throws IllegalArgumentException
	 *             if service or display are <code>null</code>
	 */
	public LoginContextSetter(final IContextService service, final Display display,
			final boolean initiallyLoggedIn) {
		ParamCheck.isNotNull("service", service);
		ParamCheck.isNotNull("display", display);
		this.contextService = service;
		this.display = display;
		// initial event to get started :)
		stateChanged(initiallyLoggedIn);
	}

	@Override
	public void stateChanged(final boolean isLoggedIn) {
		// syncExec runs the switch on the display's thread and makes the caller wait until it is
		// done.
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				stateChangedInUI(isLoggedIn);
			}
		});
	}

	private void stateChangedInUI(final boolean isLoggedIn) {
		// Deactivating first keeps exactly one of the two contexts active; a repeated event with
		// the same state still swaps the activation.
		if (active != null) {
			contextService.deactivateContext(active);
		}
		if (isLoggedIn) {
			active = contextService.activateContext(LOGGEDIN_CONTEXT_ID);
		} else {
			active = contextService.activateContext(LOGGEDOUT_CONTEXT_ID);
		}
	}

}
