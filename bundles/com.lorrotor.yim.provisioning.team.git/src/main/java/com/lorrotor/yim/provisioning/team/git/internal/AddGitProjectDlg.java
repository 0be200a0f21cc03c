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
 * Dialog to get user input for a git project import.
 */
public class AddGitProjectDlg extends Dialog {

	private Text nameText, pathText;
	private ControlDecoration decoration;

	private String name;
	private String path;

	/**
	 * Constructor with empty default strings.
	 * 
	 * @param parentShell
	 *            to host the dialog
	 */
	protected AddGitProjectDlg(Shell parentShell)
	{
		// Both fields start empty, so OK starts disabled until a path is typed.
		this(parentShell, "", "");
	}

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 *            to host the dialog
	 * @param name
	 *            default string for name field
	 * @param path
	 *            default string for path field
	 */
	public AddGitProjectDlg(Shell parentShell, String name, String path)
	{
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.name = name;
		this.path = path;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Add Git Project To Import");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Point getInitialSize()
	{
		// Width 400 and height 150 in pixels. The shell is resizable (see the constructor), so
		// this is only the starting size.
		return new Point(400, 150);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		// Validation runs here rather than in createDialogArea because the OK button only exists
		// after the superclass has created it. getButton would return null any earlier. With the
		// default empty path, OK therefore starts out disabled.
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
		nameText.setText(name);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(nameText);

		Label locationLabel = new Label(composite, SWT.NONE);
		locationLabel.setText("Location:");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(locationLabel);
		pathText = new Text(composite, SWT.BORDER);
		pathText.setText(path);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(pathText);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		hookInputListener();
		return composite;
	}

	/**
	 * Add modify listener.
	 */
	private void hookInputListener()
	{
		// Only the path field is watched. Editing the name never re-runs validation, and an empty
		// name is accepted.
		pathText.addModifyListener(new ModifyListener() {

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
		// The text is copied out before super.okPressed closes the dialog and disposes the
		// widgets, so getName and getPath keep working afterwards. On cancel they return the
		// constructor values.
		name = nameText.getText();
		path = pathText.getText();
		super.okPressed();
	}

	/**
	 * Return new name for git project.
	 * 
	 * @return name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Return new path for git project.
	 * 
	 * @return path
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Validate path. Change UI based on validation.
	 */
	private void validateWithUIFeedback()
	{
		String text = pathText.getText();
		String errorMessage = validatePath(text);
		boolean isValid = errorMessage == null;
		showErrorMessage(isValid, errorMessage);
		getButton(IDialogConstants.OK_ID).setEnabled(isValid);
	}

	/**
	 * Show error message in text field.
	 * 
	 * @param isValid
	 *            true iff text is valid
	 * @param errorMessage
	 *            null for no error message to show
	 */
	private void showErrorMessage(boolean isValid, String errorMessage)
	{
		// The description is set even when valid, so a stale message does not linger on the hidden
		// decoration.
		initializeDecoration();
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
		// One decoration per field, created on the first validation and reused by every later
		// keystroke. Creating a new one on each call would stack error icons.
		if (decoration == null) {
			decoration = new ControlDecoration(pathText, SWT.LEFT);
			FieldDecorationRegistry registry = FieldDecorationRegistry.getDefault();
			FieldDecoration icon = registry.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
			Image image = icon.getImage();
			decoration.setImage(image);
			decoration.setMarginWidth(2);
		}
	}

	/**
	 * Validate path.
	 * 
	 * @param text
	 *            to check
	 * 
	 * @return null if valid, error message otherwise
	 */
	private String validatePath(String text)
	{
		// Only emptiness is rejected. A path of just spaces, such as "  ", passes.
		if (text == null || text.length() == 0) {
			return "Malformed Path";
		}
		return null;
	}
}
