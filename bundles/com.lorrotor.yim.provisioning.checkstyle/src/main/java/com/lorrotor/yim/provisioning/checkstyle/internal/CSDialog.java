package com.lorrotor.yim.provisioning.checkstyle.internal;

import com.lorrotor.lib.io.IOUtil;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.provisioning.YIMProvisioning;
import com.lorrotor.yim.provisioning.checkstyle.CheckstyleProvisioningPlugin;
import com.lorrotor.yim.provisioning.ui.UIFactory;
import com.lorrotor.yim.ui.base.YIMHelp;
import com.lorrotor.yim.ui.base.LorrotorJob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.osgi.framework.Bundle;

class CSDialog extends Dialog {

	/**
	 * Full path of the DTD copy in the plugin state location, shared by all dialogs; set to null
	 * when copying fails, which turns off the XML check in getError.
	 */
	private static String		dtFile;
	private static final String	MODULE	= "module";

	private static final String DTD_LOC		= "/dtd/";
	private static final String DTD_FILE	= "configuration_1_2.dtd";

	/**
	 * Identity token for this dialog's validation jobs: belongsTo matches only this exact object,
	 * so cancelling the family stops this dialog's jobs and no other's.
	 */
	private final Object		VALIDATE_JOB_FAMILY	= new Object();
	/**
	 * Other configurations used only for the duplicate-name check; the edit caller leaves out the
	 * entry being edited so its own name does not count.
	 */
	private final List			configurations;

	/**
	 * Input set by setInput, or null for a new configuration.
	 */
	private CSConfig			configuration;
	/**
	 * Null until OK is pressed.
	 */
	private CSConfig			result;

	private Text				nameText;
	private Text				descText;

	private Text				confText;

	private Label				statusLine;

	static {

		Plugin plugin = CheckstyleProvisioningPlugin.getDefault();
		IPath path = plugin.getStateLocation();
		dtFile = path.toOSString();
		if (!dtFile.endsWith(File.separator)) {
			dtFile += File.separator;
		}

		dtFile += DTD_FILE;
		File file = new File(dtFile);
		// Copies only when the file is missing; an existing copy in the state location is reused
		// as is.
		if (!file.exists()) {
			Bundle bundle = plugin.getBundle();
			URL entry = bundle.getEntry(DTD_LOC + DTD_FILE);

			if (entry != null) {
				InputStream is = null;
				FileOutputStream os = null;
				try {

					is = entry.openStream();

					os = new FileOutputStream(file);

					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					byte[] buf = new byte[1024];
					int read = is.read(buf);
					while (read > 0) {
						os.write(buf, 0, read);
						read = is.read(buf);
					}

				} catch (IOException ioe) {
					YIMProvisioning.log("Could not initialize DTD" + dtFile + ". Disabling check.", ioe);
					dtFile = null;
				} finally {
					IOUtil.tryClose(is);
					IOUtil.tryClose(os);
				}
			}
		}
	}

	CSDialog(Shell shell, List configurations) {
		super(shell);
		this.configurations = configurations;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	CSConfig getResult() {
		return result;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite result = new Composite(parent, SWT.NONE);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 480;
		gridData.heightHint = 300;

		result.setLayoutData(gridData);
		result.setLayout(new GridLayout(2, false));

		UIFactory.createLabel(result, "Name: (Unique identifier)");
		addEmpty(result);
		this.nameText = UIFactory.createText(result);
		YIMHelp yimHelp = new YIMHelp(YimPlugin.getOperationManager().getMonsoon());
		yimHelp.addHelpButton(result, "com.lorrotor.yim.provisioning.checkstyle_edit_name");

		UIFactory.createLabel(result, "Description");
		addEmpty(result);
		this.descText = UIFactory.createText(result);
		yimHelp.addHelpButton(result, "com.lorrotor.yim.provisioning.checkstyle_edit_description");

		UIFactory.createLabel(result, "Checkstyle configuration XML:");
		addEmpty(result);
		this.confText = UIFactory.createTextArea(result);
		yimHelp.addHelpButton(result, "com.lorrotor.yim.provisioning.checkstyle_edit_checkstyle");

		// error message
		statusLine = UIFactory.createLabel(result, "");
		statusLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		statusLine.setForeground(UIFactory.getErrorTextColor(parent));

		// Fills the fields when setInput ran before the widgets existed. It runs before the
		// listeners below are added, so this initial fill schedules no validation.
		updateUI();

		ModifyListener delayValidateListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				final String name = nameText.getText().trim();
				final String desc = descText.getText().trim();
				final String conf = confText.getText().trim();

				// OK stays disabled until the scheduled job reports back, so text that was never
				// validated cannot be accepted; only setErrorMessage enables it again.
				getButton(IDialogConstants.OK_ID).setEnabled(false);

				Job job = new LorrotorJob(this.getClass().getName()) {

					@Override
					public IStatus lorrotorRun(IProgressMonitor monitor) {
						// A job cancelled before it starts running skips validation.
						boolean cancelled = false;
						if (monitor != null) {
							cancelled = monitor.isCanceled();
						}
						if (monitor == null || !cancelled) {
							validate(name, desc, conf);
						}
						return Status.OK_STATUS;
					}

					@Override
					public boolean belongsTo(Object family) {
						if (family == VALIDATE_JOB_FAMILY)
							return true;
						else
							return false;
					}

				};
				job.setSystem(true);
				// Cancelling earlier jobs and delaying by 2000 ms means a burst of typing is
				// validated once: three keystrokes within two seconds schedule three jobs, the
				// first two are cancelled, and one validation runs two seconds after the last key.
				Job.getJobManager().cancel(VALIDATE_JOB_FAMILY);
				job.schedule(2000);
			}

		};

		nameText.addModifyListener(delayValidateListener);
		confText.addModifyListener(delayValidateListener);
		getShell().setText("Checkstyle Configuration");
		return result;
	}

	private void addEmpty(Composite result) {
		new Label(result, SWT.NONE).setText("");
	}

	@Override
	protected void okPressed() {

		// Text is stored untrimmed, while validation works on trimmed copies.
		String name = nameText.getText();
		String desc = descText.getText();
		String conf = confText.getText();

		// An edited configuration is changed in place, so the caller's list entry reflects the
		// change without being replaced; a new one gets a null version, which CSConfig turns into
		// 4.x.
		if (configuration != null) {
			result = configuration;

			result.setName(name);
			result.setDescription(desc);
			result.setContent(conf);

		} else {
			result = new CSConfig(name, desc, conf, null);
		}
		super.okPressed();
	}

	void setInput(CSConfig configuration) {
		this.configuration = configuration;
		updateUI();
	}

	private void updateUI() {

		// setInput may be called before createDialogArea has built the fields.
		if (isUIBuilt()) {

			if (configuration != null) {
				nameText.setText(configuration.getName());
				descText.setText(configuration.getDescription());

				confText.setText(configuration.getContent());
			} else {
				String empty = "";
				nameText.setText(empty);
				descText.setText(empty);

				confText.setText(empty);
			}
		}
	}

	private boolean isUIBuilt() {
		if (isTextOK(nameText) && isTextOK(descText) && isTextOK(confText))
			return true;
		else
			return false;
	}

	private boolean isTextOK(Text text) {
		if ((text == null) || text.isDisposed())
			return false;
		else
			return true;
	}

	/**
	 * Runs on the job thread. The error text is computed there, and only the widget update is
	 * passed to the display thread with asyncExec, since SWT widgets may be touched only on that
	 * thread.
	 */
	private void validate(String name, String desc, String conf) {
		final String error = getError(name, desc, conf);
		Shell shell = getShell();
		if ((shell != null) && !shell.isDisposed())
			shell.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					setErrorMessage(error);
				}
			});
	}

	private void setErrorMessage(String message) {

		// A null message means the input is valid, which clears the status line and enables OK.
		boolean noError = (message == null);

		if ((statusLine != null) && !statusLine.isDisposed()) {

			if (noError) {
				statusLine.setText("");
			} else {
				statusLine.setText(message);
			}
		}

		Button okButton = getButton(IDialogConstants.OK_ID);
		if ((okButton != null) && !okButton.isDisposed()) {
			okButton.setEnabled(noError);
		}
	}

	/**
	 * Checks in a fixed order and returns the first failure, or null; all three fields empty
	 * counts as valid. For example, name A with empty XML gives the missing-configuration message
	 * even if A is also a duplicate.
	 */
	private String getError(String name, String desc, String conf) {
		String result = null;

		if (!isEverythingEmpty(name, desc, conf)) {
			StringBuilder xmlErr = new StringBuilder();

			if (name.length() == 0) {
				result = "The name of Checkstyle configuration is not declared.";
			} else if (conf.length() == 0) {
				result = "Checkstyle configuration is not declared.";
			} else if (dtFile != null && !validateXml(conf, xmlErr)) {
				result = "Checkstyle configuration is not valid: " + xmlErr.toString();
			} else {
				// A placeholder with the candidate name is appended to a copy of the other
				// configurations, and findDuplucateName returns the first name seen twice: with
				// others A and B and name B, the result is B. A duplicate already present among
				// the others is reported the same way.
				List list = new ArrayList(configurations);
				list.add(new CSConfig(name, "", "", ""));
				String duplilcate = CSValidator.findDuplucateName(list);
				if (duplilcate != null)
					result = "Duplicate checkstyle configuration name " + duplilcate + '.';
			}
		}

		return result;
	}

	private boolean isEverythingEmpty(String name, String desc, String conf) {
		boolean isEverythingEmpty = (name.length() == 0) && (desc.length() == 0) && (conf.length() == 0);
		return isEverythingEmpty;
	}

	/**
	 * Validates in two passes. The input is first parsed without validation, with external
	 * entities and DTD loading off. Its doctype is then replaced by one with root module pointing
	 * at the local DTD copy, and the document is written out and parsed again by a validating
	 * builder. Any parse or validation exception puts its message in xmlErr and returns false.
	 */
	private boolean validateXml(String xmlCheckstyle, StringBuilder xmlErr) {
		boolean isXmlValid = true;
		StringReader reader = new StringReader(xmlCheckstyle);
		SAXBuilder builder = new SAXBuilder(false);
		// do not resolve external entities or DTDs referenced by the input
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		try {
			Document sourceDoc = builder.build(reader);

			if (dtFile != null) {
				DocType dt = new DocType(MODULE, dtFile);
				sourceDoc.setDocType(dt);
			}
			SAXBuilder builderTest = new SAXBuilder(true);
			XMLOutputter xOutputter = new XMLOutputter(Format.getRawFormat());
			String xmlContent = xOutputter.outputString(sourceDoc);

			reader = new StringReader(xmlContent);
			builderTest.build(reader);

		} catch (Exception ex) {
			xmlErr.append(ex.getMessage());
			isXmlValid = false;
		}

		return isXmlValid;
	}

}
