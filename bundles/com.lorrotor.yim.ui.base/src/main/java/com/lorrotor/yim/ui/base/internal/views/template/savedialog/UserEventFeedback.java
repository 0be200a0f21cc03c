package com.lorrotor.yim.ui.base.internal.views.template.savedialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Provides feedback for specified mouse and keyboard events.
 * <p>
 * The intended use of this extension is to feedback help-text for GUI controls, as e.g. a rarely used
 * dialog button, that satisfy two conditions:
 * <ol>
 * <li>Label-text does not provide enough information on the function the control serves.
 * <li>There is a free space somewhere in the dialog to display additional information.
 * </ol>
 */
public class UserEventFeedback
{
	private final org.eclipse.swt.widgets.Label feedback;
	private final String feedbackText;

	/**
	 * The label text shown before the help text, put back on exit. It stays null until
	 * giveFeedback has run.
	 */
	private String previousFeedback;

	/**
	 * The constructor showing the message triggered from the following events:
	 * <ul>
	 * <li>Mouse entering the widget
	 * <li>Widget focus gained
	 * </ul>
	 * <p>
	 * The triggered message will be removed on the following events:
	 * <ul>
	 * <li>Mouse-exit from the widget
	 * <li>Widget focus lost
	 * </ul>
	 * In addition the message is kept if the widget is still focused when the mouse arrow exits the widget.
	 *
	 * @param origin the widget to show help for
	 * @param feedback the label displaying the help feedback
	 * @param feedbackText the help message to display
	 */
	public UserEventFeedback(final org.eclipse.swt.widgets.Control origin, final org.eclipse.swt.widgets.Label feedback, final String feedbackText)
	{
		this.feedback = feedback;
		this.feedbackText = feedbackText;

		// Listeners also go to all descendants the origin has now, so pointing at a child control
		// counts as pointing at the origin. Children added later get no listeners.
		addListener(origin, SWT.MouseEnter, new Listener() {
			@Override
			public void handleEvent(Event event)
			{
				giveFeedback();
			}
		});

		addListener(origin, SWT.FocusIn, new Listener() {
			@Override
			public void handleEvent(Event e)
			{
				giveFeedback();
			}
		});

		addListener(origin, SWT.MouseExit, new Listener() {
			@Override
			public void handleEvent(final Event event)
			{
				// While the origin has focus the help text stays; FocusOut restores it later.
				if (origin.isFocusControl())
					return;

				restoreFeedback();
			}
		});

		addListener(origin, SWT.FocusOut, new Listener() {
			@Override
			public void handleEvent(final Event event)
			{
				restoreFeedback();
			}
		});
	}

	/**
	 * Adds SWT listeners to all widgets in the control hierarchy.
	 * <p>
	 * The traversal of the widget hierarchy is performed recursively until a widget without any children is
	 * reached.
	 *
	 * @param widget the widget to attach the listener to
	 * @param eventType the SWT event type (e.g. {@link SWT#MouseEnter}, {@link SWT#MouseExit}, etc.)
	 * @param listener the SWT listener to call on occurrence of the event
	 */
	private void addListener(final org.eclipse.swt.widgets.Control widget, final int eventType, final Listener listener)
	{
		// Add the listener to the widget
		widget.addListener(eventType, listener);

		// Recursively add the listener if the widget has children
		if (widget instanceof org.eclipse.swt.widgets.Composite)
			for (org.eclipse.swt.widgets.Control child : ((org.eclipse.swt.widgets.Composite) widget).getChildren())
				addListener(child, eventType, listener);
	}

	public void restoreFeedback()
	{
		// Call only after giveFeedback, or the label is given a null text.
		feedback.setText(previousFeedback);
	}

	public void giveFeedback()
	{
		// The old text is saved only when the label isn't already showing the help text. Otherwise
		// a second enter or focus event would save the help text itself and it could never be
		// removed.
		if (!feedbackText.equals(feedback.getText()))
			previousFeedback = feedback.getText();
		feedback.setText(feedbackText);
	}
}
