/*
 * Edits the launching part of a provisioning profile: VM arguments, program arguments and system
 * environment variables, each in its own multi-line text field. createControl builds the fields
 * and fills them from the shared LaunchingData through initUI. Only then does it register modify
 * listeners, so every later edit is copied into that object and reported through triggerChanged.
 * getCustomization serializes the same object under the id "launching", while setCustomization,
 * mergeCustomizations and clear replace or change it and push it back into the fields. The
 * read-only flag may be set before or after the controls exist.
 */
package com.lorrotor.yim.provisioning.launching.internal;

import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.LaunchingData;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.provisioning.AbstractProfileCustomizerPage;
import com.lorrotor.yim.provisioning.ui.UIFactory;
import com.lorrotor.yim.ui.base.YIMHelp;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LaunchingCustomizerPage extends AbstractProfileCustomizerPage {

	/**
	 * The empty string doubles as the "no feedback" message, and setFeedbackText hides the label
	 * when it is passed.
	 */
	private static final String EMPTY = "";
	private final GridData msgProgramArgsLayoutData = new GridData(GridData.FILL_HORIZONTAL);
	private final GridData msgVMArgsLayoutData = new GridData(GridData.FILL_HORIZONTAL);
	private final GridData msgEnvArgsLayoutData = new GridData(GridData.FILL_HORIZONTAL);
	private Text contentProgramArgsText;
	private Text contentVMArgsText;
	private Text contentEnvArgsText;
	/**
	 * Kept so that a flag set before createControl can still be applied once the fields exist.
	 */
	private boolean isReadOnly;
	private Composite control;
	/**
	 * One model sits behind all three fields: listeners write into it and getCustomization reads
	 * it, while setCustomization and clear swap in a new instance.
	 */
	private LaunchingData data = new LaunchingData();

	public String getId() {
		return "launching";
	}

	@Override
	public Control createControl(final Composite parent) {
		control = new Composite(parent, SWT.NONE);
		// Two columns: the VM-argument group on the left and the program-argument group, which
		// also holds the environment variables, on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(control);
		Composite vmargsParent = new Composite(control, SWT.NONE);
		Composite progargsParent = new Composite(control, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(vmargsParent);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(vmargsParent);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(progargsParent);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(progargsParent);

		// vm arguments
		Label msgVMArgs = new Label(vmargsParent, SWT.NONE);
		msgVMArgs.setText("VM Arguments:");
		msgVMArgs.setLayoutData(msgVMArgsLayoutData);
		// Spanning both columns puts the header on its own row, so the text field and help button
		// share the next row and the feedback label starts the row after.
		GridDataFactory.fillDefaults().span(2, 1).applyTo(msgVMArgs);
		contentVMArgsText = new Text(vmargsParent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		contentVMArgsText.setLayoutData(new GridData(GridData.FILL_BOTH));

		new YIMHelp(YimPlugin.getOperationManager().getMonsoon())
				.addHelpButton(vmargsParent, "com.lorrotor.yim.provisioning.launching_vmArguments");
		final Label vmargsFeedback = new Label(vmargsParent, SWT.NONE);
		vmargsFeedback.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// With an empty message the feedback label is excluded from the grid until a warning
		// appears.
		setFeedbackText(vmargsFeedback, EMPTY);

		// program arguments
		Label msgProgramArgs = new Label(progargsParent, SWT.NONE);
		msgProgramArgs.setText("Program Arguments:");
		msgProgramArgs.setLayoutData(msgProgramArgsLayoutData);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(msgProgramArgs);
		contentProgramArgsText = new Text(progargsParent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		contentProgramArgsText.setLayoutData(new GridData(GridData.FILL_BOTH));

		new YIMHelp(YimPlugin.getOperationManager().getMonsoon())
				.addHelpButton(progargsParent, "com.lorrotor.yim.provisioning.launching_programArguments");
		final Label progargsFeedback = new Label(progargsParent, SWT.NONE);
		progargsFeedback.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setFeedbackText(progargsFeedback, EMPTY);

		// system environment variables
		Label msgEnvArgs = new Label(progargsParent, SWT.NONE);
		msgEnvArgs.setText("System Environment Variables:");
		msgEnvArgs.setLayoutData(msgEnvArgsLayoutData);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(msgEnvArgs);
		contentEnvArgsText = new Text(progargsParent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		contentEnvArgsText.setLayoutData(new GridData(GridData.FILL_BOTH));

		new YIMHelp(YimPlugin.getOperationManager().getMonsoon())
				.addHelpButton(progargsParent, "com.lorrotor.yim.provisioning.launching_envArguments");
		final Label envArgsFeedback = new Label(progargsParent, SWT.NONE);
		envArgsFeedback.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setFeedbackText(envArgsFeedback, EMPTY);

		// The fields are filled before any listener is attached, so this first setText neither
		// copies text back into data nor calls triggerChanged.
		initUI();
		updateReadOnly();

		contentProgramArgsText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// This listener runs its work through syncExec, so the feedback, the stored
				// program arguments and triggerChanged run during the modify event.
				parent.getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						provideFeedback(progargsFeedback, contentProgramArgsText);
						data.setProgramArgs(contentProgramArgsText.getText());
						triggerChanged();
					}
				});
			}
		});

		// Runs its steps directly in the modify event, with no syncExec.
		contentVMArgsText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				provideFeedback(vmargsFeedback, contentVMArgsText);
				data.setVMArgs(contentVMArgsText.getText());
				triggerChanged();
			}
		});

		contentEnvArgsText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				provideFeedback(envArgsFeedback, contentEnvArgsText);
				data.setEnvArgs(contentEnvArgsText.getText());
				triggerChanged();
			}
		});

		return control;
	}

	/**
	 * Requires the label's layout data to be a GridData, as each feedback label gets in
	 * createControl; any other type would fail the cast.
	 */
	private void setFeedbackText(Label feedbackLbl, String message) {
		GridData gd = (GridData) feedbackLbl.getLayoutData();
		// An empty message removes the label from the grid so it takes no space, and the layout
		// call on the parent then reflows the rows.
		gd.exclude = EMPTY.equals(message);
		feedbackLbl.setText(message);
		feedbackLbl.getParent().layout();
		feedbackLbl.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
	}

	@Override
	public ILorrotorProfileConfiguration getCustomization() {
		// If serialization throws, the configuration is returned with this empty string.
		String result = EMPTY;
		try {
			result = data.asString();
		} catch (IOException caught) {
			caught.printStackTrace();
		}
		return new LorrotorProfileConfiguration(getId(), result);
	}

	@Override
	public void setCustomization(ILorrotorProfileConfiguration input) {
		// A null input is treated as an empty configuration and parsed like one.
		String customization = input != null ? input.getConfiguration() : EMPTY;
		try {
			// If parsing fails, data keeps its previous value and the fields are refilled from
			// that.
			data = LaunchingData.fromString(customization);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// initUI's setText fires the modify listeners, which call triggerChanged, so the refill
		// runs between these two calls.
		disableDirtyCalls();
		initUI();
		enableDirtyCalls();
	}

	@Override
	public IStatus getStatus() {
		// Always OK, so the space warning appears only in the feedback labels and never sets this
		// status.
		return Status.OK_STATUS;
	}

	@Override
	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
		updateReadOnly();
	}

	@Override
	public void mergeCustomizations(ILorrotorProfileConfiguration toMerge) {
		// Null or empty input leaves data unchanged, but the fields are still refilled below.
		if (toMerge != null && !toMerge.isEmpty()) {
			try {
				LaunchingData dataToMerge = LaunchingData.fromString(toMerge.getConfiguration());
				data.merge(dataToMerge);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Unlike setCustomization, this refill is not placed between disableDirtyCalls and
		// enableDirtyCalls.
		initUI();
	}

	@Override
	public void clear() {
		// Fresh model; initUI writes its values into whichever fields exist.
		data = new LaunchingData();
		initUI();
	}

	private void updateReadOnly() {
		updateReadOnly(contentProgramArgsText, msgProgramArgsLayoutData);
		updateReadOnly(contentVMArgsText, msgVMArgsLayoutData);
		updateReadOnly(contentEnvArgsText, msgEnvArgsLayoutData);
	}

	/**
	 * Skips fields that are not created yet or are already disposed, so setReadOnly may be called
	 * before createControl.
	 */
	private void updateReadOnly(Text text, GridData layoutData) {
		if (text != null && !text.isDisposed()) {
			text.setEditable(!isReadOnly);
			Composite parent = text.getParent();
			text.setBackground(UIFactory.getDisabledTextColor(parent));
			layoutData.exclude = isReadOnly;
			control.layout(true);
		}
	}

	/**
	 * Each field is written only if it exists, so before createControl this does nothing and the
	 * model alone holds the values.
	 */
	private void initUI() {
		if (isTextFieldExists(contentProgramArgsText)) {
			contentProgramArgsText.setText(data.getProgramArgs());
		}
		if (isTextFieldExists(contentVMArgsText)) {
			contentVMArgsText.setText(data.getVMArgs());
		}
		if (isTextFieldExists(contentEnvArgsText)) {
			contentEnvArgsText.setText(data.getEnvArgs());
		}
	}

	private boolean isTextFieldExists(Text text) {
		if (text == null || text.isDisposed()) {
			return false;
		}
		return true;
	}


	private void provideFeedback(final Label feedback, final Text subject) {

		String text = subject.getText();

		// Only a space character triggers the warning: "-Xmx512m -Xms256m" shows it, while the
		// same two values on separate lines clear it.
		if (text.contains(" ")) {
			setFeedbackText(feedback, "Enter only one argument per line");
		} else {
			setFeedbackText(feedback, EMPTY);
		}
	}
}
