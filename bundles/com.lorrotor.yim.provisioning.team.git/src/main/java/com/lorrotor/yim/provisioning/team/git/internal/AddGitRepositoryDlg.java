package com.lorrotor.yim.provisioning.team.git.internal;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to get user input for git server configuration.
 */
public class AddGitRepositoryDlg extends Dialog {

	private Text nameText, locationText;
	private ControlDecoration decoration;

	private String name;
	private String location;

	/**
	 * Constructor with empty default strings.
	 * 
	 * @param parentShell
	 *            to host the dialog
	 */
	protected AddGitRepositoryDlg(Shell parentShell)
	{
		// Both fields start empty. The name is never checked, so it can be confirmed empty.
		this(parentShell, "", "");
	}

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 *            to host the dialog
	 * @param name
	 *            default string for name field
	 * @param url
	 *            default string for URL field
	 */
	public AddGitRepositoryDlg(Shell parentShell, String name, String url)
	{
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.name = name;
		// The URL argument is kept as location and handed back unchanged by getURI.
		this.location = url;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Add Git Repository");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Point getInitialSize()
	{
		// Width 400 and height 150 in pixels. This is only the starting size, because the shell is
		// made resizable in the constructor.
		return new Point(400, 150);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		// Validation runs here because the OK button exists only after the superclass has created
		// it. getButton returns null any earlier.
		validateWithUIFeedback();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 15;
		composite.setLayout(layout);

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("Name:");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(nameLabel);
		nameText = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(nameText);
		nameText.setText(name);

		Label versionLabel = new Label(composite, SWT.NONE);
		versionLabel.setText("Location:");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(versionLabel);
		locationText = new Text(composite, SWT.BORDER);
		locationText.setText(location);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(locationText);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		hookInputListener();
		return composite;
	}

	/**
	 * Add modify listener.
	 */
	private void hookInputListener()
	{
		// Only the location field is watched. Edits to the name never trigger validation.
		locationText.addModifyListener(new ModifyListener() {

			/**
			 * {@inheritDoc}
			 */
			public void modifyText(ModifyEvent event)
			{
				validateWithUIFeedback();
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void okPressed()
	{
		name = nameText.getText();
		// The values are copied out before super.okPressed closes the dialog and disposes the text
		// fields. getName and getURI read these fields afterwards. On cancel they return the
		// constructor values.
		location = locationText.getText();
		super.okPressed();
	}

	/**
	 * Return new name for git repository.
	 * 
	 * @return name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Return new URL for git repository.
	 * 
	 * @return url
	 */
	public String getURI()
	{
		return location;
	}

	/**
	 * Validate location. Change UI based on validation.
	 */
	private void validateWithUIFeedback()
	{
		String text = locationText.getText();
		String errorMessage = validate(text);
		boolean isValid = errorMessage == null;
		// With validate returning null, this always hides the decoration and keeps OK enabled. An
		// empty location can therefore be confirmed.
		decorateVersionText(isValid, errorMessage);
		getButton(IDialogConstants.OK_ID).setEnabled(isValid);
	}

	/**
	 * Show error message in location text field.
	 * 
	 * @param isValid
	 *            true iff text is valid
	 * @param errorMessage
	 *            null for no error message to show
	 */
	private void decorateVersionText(boolean isValid, String errorMessage)
	{
		initializeDecoration();
		// The description is set even when valid, so an old message does not stay attached to the
		// hidden decoration.
		decoration.setDescriptionText(errorMessage);
		if (!isValid) {
			decoration.show();
		} else {
			decoration.hide();
		}
	}

	/**
	 * Initialize decoration.
	 */
	private void initializeDecoration()
	{
		// The decoration is created once, on the first validation after locationText exists. Later
		// calls reuse it instead of stacking more icons on the field.
		if (decoration == null) {
			decoration = new ControlDecoration(locationText, SWT.LEFT);
			FieldDecorationRegistry registry = FieldDecorationRegistry.getDefault();
			FieldDecoration icon = registry.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
			Image image = icon.getImage();
			decoration.setImage(image);
			decoration.setMarginWidth(2);
		}
	}

	/**
	 * Validate location. Every location is currently accepted.
	 * 
	 * @param text
	 *            location text to check
	 * 
	 * @return null if valid, error message otherwise
	 */
	private String validate(String text)
	{
		return null;
	}
}
