package com.lorrotor.yim.provisioning.mylynbuilds.hudson.internal;

import com.lorrotor.jdom.XMLUtil;
import com.lorrotor.lib.StringUtil;
import com.lorrotor.yim.provisioning.YIMProvisioning;
import com.lorrotor.yim.provisioning.mylyn.internal.MylynItem;
import com.lorrotor.yim.provisioning.mylyn.internal.MylynQueryDialog;
import com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo.IMylynRepositoryTypeDialog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The presentation logic for the UI to create a Bugzilla query and
 * repository.
 * 
 */
public class MylynBuildsDialogHudson implements IMylynRepositoryTypeDialog {
	private static final String THIS_CONFIGURATION_IS_VALID = "This configuration is valid."; ////$NON-NLS-1$

	private static final String BUGZILLA = "bugzilla"; ////$NON-NLS-1$

	private static final String EXT_ID = "mylyn.bugzilla";

	private String queryName = "";
	private String repositoryUrl = "";
	private String queryURL = "";
	private boolean suggestRepo = true;

	private MylynQueryDialog titleDialog;

	@Override
	public MylynItem[] getResult() throws IOException {
		List<MylynItem> list = new ArrayList<MylynItem>();
		// One Date is shared, so the query refresh stamp and both repository timestamps describe
		// the same instant.
		Date today = new Date();
		// Query
		if (validateQueryUrl() && validateQueryName() && validateRepoUrl()) {
			Element query = new Element("BugzillaCustomQuery"); //$NON-NLS-1$

			// Name attribute
			query.setAttribute("Name", XMLUtil.filterNullBytes(queryName));  //$NON-NLS-1$

			// QueryString atribute
			query
					.setAttribute("QueryString", XMLUtil //$NON-NLS-1$
							.filterNullBytes(queryURL));

			// RepositoryUrl atribute
			query.setAttribute("RepositoryUrl",  //$NON-NLS-1$
					XMLUtil.filterNullBytes(repositoryUrl));

			// timestamp attribute
			SimpleDateFormat sdfmt = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss"); //$NON-NLS-1$
			query.setAttribute("LastRefreshTimeStamp", sdfmt //$NON-NLS-1$
					.format(today));

			String type = "Query"; //$NON-NLS-1$
			String[] data = new String[] { repositoryUrl };
			list.add(new MylynItem(queryName, type, XMLUtil
					.xmlDocument2String(query), data));
		}
		// Repository
		if (!StringUtil.looksEmpty(repositoryUrl)) {
			Element repo = new Element("TaskRepository"); //$NON-NLS-1$
			// kind attribute
			repo.setAttribute("kind", BUGZILLA); //$NON-NLS-1$
			// url attribute
			repo.setAttribute("url", XMLUtil //$NON-NLS-1$
					.filterNullBytes(repositoryUrl));
			// label attribute
			repo.setAttribute("label", XMLUtil //$NON-NLS-1$
					.filterNullBytes(repositoryUrl));
			// version attribute
			repo.setAttribute("version", "3.0"); //$NON-NLS-1$ //$NON-NLS-2$
			// encoding attribute
			repo.setAttribute("encoding", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			// timezone attribute
			repo.setAttribute("timezone", "Europe/Berlin"); //$NON-NLS-1$ //$NON-NLS-2$
			// usedefault attribute
			repo
					.setAttribute(
							"org.eclipse.mylyn.tasklist.repositories.proxy.usedefault", //$NON-NLS-1$
							"true"); //$NON-NLS-1$
			// anonymous attribute
			repo
					.setAttribute(
							"org.eclipse.mylyn.tasklist.repositories.anonymous", //$NON-NLS-1$
							"true"); //$NON-NLS-1$
			// lastsynctimestamp attribute
			repo.setAttribute("lastsynctimestamp", Long.toString(today.getTime())); //$NON-NLS-1$
			// timestamp attribute
			repo
					.setAttribute(
							"org.eclipse.mylyn.tasklist.repositories.config.timestamp", Long //$NON-NLS-1$
									.toString(today.getTime()));
			String type = "Repository"; //$NON-NLS-1$
			String[] data = { BUGZILLA };
			list.add(new MylynItem(repositoryUrl, type, XMLUtil
					.xmlDocument2String(repo), data));
		}
		return list.toArray(new MylynItem[list.size()]);
	}

	/**
	 * There the controls get created, and get assigned a corresponding
	 * listener.
	 * 
	 * @param repositoryDialog
	 */
	@Override
	public void createDialogContent(final Composite repositoryDialog) {
		// create controls for name input
		new Label(repositoryDialog, SWT.NONE).setText("Query Name"); ////$NON-NLS-1$
		final Text queryNameText = createText(repositoryDialog);
		if (queryName != null) {
			queryNameText.setText(queryName);
		}

		// create controls for URL input
		new Label(repositoryDialog, SWT.NONE).setText("Query URL"); ////$NON-NLS-1$
		final Text queryURLText = createText(repositoryDialog);
		if (queryURL != null) {
			queryURLText.setText(queryURL);
		}

		// create controls for repository input
		new Label(repositoryDialog, SWT.NONE).setText("Repository URL"); ////$NON-NLS-1$
		final Text repositoryText = createText(repositoryDialog);
		if (repositoryUrl != null) {
			repositoryText.setText(repositoryUrl);
		}

		// Listeners are added only after the fields are filled from the stored values, so the
		// initial setText calls trigger no validation and no repository suggestion.
		queryNameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				queryName = queryNameText.getText();
				// Each validate method posts its own ERROR status, and the && chain stops at the
				// first failure, so the order of the checks decides which error is shown. The OK
				// message replaces it only when all three pass. The other listeners use a
				// different order, so the first error shown depends on which field was edited.
				if (validateQueryName() && validateQueryUrl()
						&& validateRepoUrl()) {
					String msg = THIS_CONFIGURATION_IS_VALID;
					setStatus(new Status(IStatus.OK, "com.lorrotor.yim.provisioning.mylynbuilds.hudson", msg)); //$NON-NLS-1$
				}
			}

		});

		repositoryText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				repositoryUrl = repositoryText.getText();
				if (validateRepoUrl() && validateQueryName()
						&& validateQueryUrl()) {
					String msg = THIS_CONFIGURATION_IS_VALID;
					setStatus(new Status(IStatus.OK, "com.lorrotor.yim.provisioning.mylynbuilds.hudson", msg)); //$NON-NLS-1$
				}
				// suggestRepo is sticky. Once the repository URL is not a prefix of the query URL,
				// it stays false and the query listener no longer overwrites the repository field.
				// A suggested URL is always such a prefix, so the listener's own setText never
				// turns suggestions off.
				if (queryURL != null) {
					suggestRepo = suggestRepo
							&& queryURL.startsWith(repositoryUrl);
				}
			}

		});

		queryURLText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				queryURL = queryURLText.getText();
				// Suggestion is attempted only for a well-formed query URL. A malformed one is
				// left to validateQueryUrl below to report.
				try {
					new URL(queryURL);
					if (suggestRepo) {
						String suggestedRepoURL = getRepoURL(queryURL);
						// A null suggestion leaves whatever the user typed in the repository
						// field.
						if (suggestedRepoURL != null) {
							// This setText fires the repository listener, which stores
							// repositoryUrl and validates it before the query validation below
							// runs.
							repositoryText.setText(suggestedRepoURL);
						}
					}
				} catch (MalformedURLException e1) {
					// do nothing
				}
				if (validateQueryUrl() && validateQueryName()
						&& validateRepoUrl()) {
					String msg = THIS_CONFIGURATION_IS_VALID;
					setStatus(new Status(IStatus.OK, "com.lorrotor.yim.provisioning.mylynbuilds.hudson", msg)); //$NON-NLS-1$
				}
			}

		});

	}

	@Override
	public Collection<String> getRequiredFeatures(String xml) {
		// A HashSet, so a feature listed more than once is returned once. The set stays empty when
		// Bugzilla is not involved or no extension has the id EXT_ID.
		Collection<String> features = new HashSet<String>();
		if (isExtensionInvolved(xml)) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] config = registry
					.getConfigurationElementsFor("com.lorrotor.yim.provisioning.mylyn.MylynRepositoryTypes"); //$NON-NLS-1$
			for (int i = 0; i < config.length; i++) {
				IConfigurationElement elem = config[i];
				String extensionId = elem.getAttribute("id"); //$NON-NLS-1$
				// Every configuration element with this id contributes its required_feature
				// children, not only the first match.
				if (EXT_ID.equals(extensionId)) {
					IConfigurationElement[] featList = elem
							.getChildren("required_feature"); //$NON-NLS-1$
					for (int j = 0; j < featList.length; j++) {
						IConfigurationElement featureElem = featList[j];
						features.add(featureElem.getAttribute("featureId")); //$NON-NLS-1$
					}
				}
			}
		}
		return features;
	}

	/**
	 * Set the parent dialog of this presentation layer. We may need it to set
	 * the status.
	 * 
	 * @param dialog
	 */
	@Override
	public void setDialog(MylynQueryDialog dialog) {
		this.titleDialog = dialog;

		// A freshly opened empty dialog gets no initial status, so it doesn't start with an error
		// message.
		if ("".equals(queryName) && "".equals(queryURL) && "".equals(repositoryUrl)) {
			return;
		}

		// Fill the status line with an initial status message
		if (validateQueryName() && validateQueryUrl() && validateRepoUrl()) {
			String msg = THIS_CONFIGURATION_IS_VALID;
			setStatus(new Status(IStatus.OK, "com.lorrotor.yim.provisioning.mylynbuilds.hudson", msg)); //$NON-NLS-1$
		}

	}

	/**
	 * Sets the Status, if the dialog has been set.
	 * 
	 * @param status
	 */
	private void setStatus(IStatus status) {
		if (titleDialog != null) {
			titleDialog.setStatus(status);
		}
	}

	/**
	 * This method checks if any extensions of bugzilla is involved in the
	 * extension which is tested. bugzilla is a fundamental mylyn extension and
	 * can be used by any other mylyn extension. We require here no feature, if
	 * we don't use an extension. We return just true if we reuse an extension.
	 * 
	 * @param xml
	 * @return <code>true</code> if a bugzilla repository or query is used.
	 */
	private boolean isExtensionInvolved(final String xml) {

		if (StringUtil.looksEmpty(xml)) {
			return false;
		}

		// Any parse failure is logged and counts as not involved, so getRequiredFeatures then
		// returns no features.
		boolean isInvolved = false;
		try {
			// convert the xml to a mylyn data structure
			Element mylyn = XMLUtil.String2XmlElement(xml);
			// repository extensions
			isInvolved = isRepositoryInvolved(mylyn);
			// The query part is parsed only when no Bugzilla repository was found.
			if (!isInvolved) {
				// or if the query extensions are involved
				isInvolved = isQueryInvolved(mylyn);
			}
		} catch (Exception e) {
			YIMProvisioning.log(
					"Error while parsing XML-Content: " + xml, e); //$NON-NLS-1$
		}
		return isInvolved;
	}

	private boolean isQueryInvolved(final Element mylyn) throws JDOMException,
			IOException {
		boolean isInvolved = false;
		String content = mylyn.getChildText("query"); //$NON-NLS-1$
		if (content != null && content.trim().length() > 0) {
			Document doc = XMLUtil.String2XmlDocument(content);
			List<Element> elements = doc.getRootElement().getChildren();
			// now, iterate through all elements and read their name
			for (int i = 0; (!isInvolved) && i < elements.size(); i++) {
				content = elements.get(i).getName();
				if ("BugzillaCustomQuery".equals(content)) { //$NON-NLS-1$
					isInvolved = true;
				}
			}
		}
		return isInvolved;
	}

	private boolean isRepositoryInvolved(final Element mylyn)
			throws JDOMException, IOException {
		boolean isInvolved = false;
		String content = mylyn.getChildText("repository"); //$NON-NLS-1$
		if (content != null && content.trim().length() > 0) {
			Document doc = XMLUtil.String2XmlDocument(content);
			// Only TaskRepository children of the root are inspected, and they are matched by
			// their kind attribute.
			List elements = doc.getRootElement().getChildren("TaskRepository"); //$NON-NLS-1$
			// now, iterate through all elements and read their kind
			for (int i = 0; (!isInvolved) && i < elements.size(); i++) {
				content = ((Element) elements.get(i)).getAttributeValue("kind"); //$NON-NLS-1$
				if (BUGZILLA.equals(content)) {
					isInvolved = true;
				}
			}
		}
		return isInvolved;
	}

	/**
	 * Creates a Text widget and assigns it a layout.
	 * 
	 * @param parent
	 * @return The Text widget
	 */
	private Text createText(final Composite parent) {
		Text result = new Text(parent, SWT.BORDER);
		result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return result;
	}

	/**
	 * Suggests a repository URL based on a query URL
	 * 
	 * @param query
	 *            String - query URL
	 * @return String - Repository URL
	 */
	private String getRepoURL(String query) {
		String result = null;
		try {
			new URL(query);
			int end = query.indexOf("/buglist.cgi?"); //$NON-NLS-1$
			if (end > 0) {
				result = query.substring(0, end);
			}
		} catch (MalformedURLException e) {
			// do nothing
		}
		return result;
	}

	/**
	 * Validates the content of queryURL
	 * 
	 * @return boolean - true if content is correct, false if not
	 */
	private boolean validateQueryUrl() {
		boolean valid = true;
		String msg = ""; //$NON-NLS-1$
		// Blank or whitespace-only input is reported as empty, not as malformed.
		if (!"".equals(queryURL) && queryURL.trim().length() != 0) { ////$NON-NLS-1$
			try {
				new URL(queryURL);
			} catch (MalformedURLException e) {
				msg = "Query URL is not well formed."; ////$NON-NLS-1$
				setStatus(new Status(IStatus.ERROR, "com.lorrotor.yim.provisioning.mylynbuilds.hudson", msg)); //$NON-NLS-1$
				valid = false;
			}
		} else {
			msg = "Query URL must not be empty."; ////$NON-NLS-1$
			setStatus(new Status(IStatus.ERROR, "com.lorrotor.yim.provisioning.mylynbuilds.hudson", msg)); //$NON-NLS-1$
			valid = false;
		}
		return valid;
	}

	/**
	 * Validates the content of repositoryUrl
	 * 
	 * @return boolean - true if content is correct, false if not
	 */
	private boolean validateRepoUrl() {
		boolean valid = true;
		String msg = ""; ////$NON-NLS-1$
		if (!"".equals(repositoryUrl) && repositoryUrl.trim().length() != 0) { ////$NON-NLS-1$
			try {
				new URL(repositoryUrl);
			} catch (MalformedURLException e) {
				msg = "Repository URL is not well formed."; ////$NON-NLS-1$
				setStatus(new Status(IStatus.ERROR, "com.lorrotor.yim.provisioning.mylynbuilds.hudson", msg)); //$NON-NLS-1$
				valid = false;
			}
		} else {
			msg = "Repository URL must not be empty."; ////$NON-NLS-1$
			setStatus(new Status(IStatus.ERROR, "com.lorrotor.yim.provisioning.mylynbuilds.hudson", msg)); //$NON-NLS-1$
			valid = false;
		}
		return valid;
	}

	/**
	 * Validates the content of queryName
	 * 
	 * @return boolean - true if content is correct, false if not
	 */
	private boolean validateQueryName() {
		boolean valid = true;
		String msg = ""; ////$NON-NLS-1$
		// queryname must not be empty or blank
		if (("".equals(queryName) || queryName.trim().length() == 0)) { //$NON-NLS-1$
			msg = "Queryname must not be empty."; ////$NON-NLS-1$
			setStatus(new Status(IStatus.ERROR, "com.lorrotor.yim.provisioning.mylynbuilds.hudson", msg)); //$NON-NLS-1$
			valid = false;
		}
		return valid;
	}

}
