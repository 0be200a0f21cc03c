/*
 * Provides the JIRA page of the Mylyn provisioning query dialog. createDialogContent builds three
 * text fields whose listeners copy input into shared fields, normalize the query URL, suggest a
 * repository URL and re-run the validators. The validators report through setStatus, which does
 * nothing until setDialog supplies the host dialog. getResult turns the stored values into a query
 * item, a repository item, both or neither. getRequiredFeatures parses a stored Mylyn XML string
 * and reads this extension's required features from the extension registry only when that XML
 * holds a JIRA query or repository.
 */
package com.lorrotor.yim.provisioning.mylyn.jira.internal;

import com.lorrotor.jdom.XMLUtil;
import com.lorrotor.lib.StringUtil;
import com.lorrotor.yim.provisioning.YIMProvisioning;
import com.lorrotor.yim.provisioning.mylyn.internal.MylynItem;
import com.lorrotor.yim.provisioning.mylyn.internal.MylynQueryDialog;
import com.lorrotor.yim.provisioning.mylyn.internal.MylynUtil;
import com.lorrotor.yim.provisioning.mylyn.internal.extensioninfo.IMylynRepositoryTypeDialog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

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
 * Same as {@link MylynQueryDialog} for JIRA 
 *
 */
public class MylynQueryDialogJira implements IMylynRepositoryTypeDialog {

	/**
	 * Written as the TaskRepository kind attribute and matched against that attribute in
	 * isRepositoryInvolved.
	 */
	private static final String JIRA = "jira";
	/**
	 * Compared with the "id" attribute of each registry entry in getRequiredFeatures to find this
	 * extension's feature list.
	 */
	private static final String EXT_ID = "mylyn.jira";
	/**
	 * Plugin id attached to every status this class reports.
	 */
	private static final String PLUGIN_ID = "com.lorrotor.yim.provisioning.mylyn.jira";

	/**
	 * Shared by the listeners, validators and getResult; the empty string means nothing has been
	 * entered, which setDialog uses to detect a fresh dialog.
	 */
	private String queryName = "";
	private String repositoryUrl = "";
	/**
	 * Holds the normalized form produced by getQueryUrl, not the raw text typed by the user.
	 */
	private String queryURL = "";

	/**
	 * Starts true and is only ever ANDed with a new condition, so once repository suggestion stops
	 * it never resumes.
	 */
	private boolean suggestRepo = true;

	/**
	 * Null until setDialog is called; setStatus silently drops messages while it is null.
	 */
	private MylynQueryDialog titleDialog;

	public void createDialogContent(Composite dialog) {

		// Labels
		Label queryNameLabel = new Label(dialog, SWT.NONE);
		queryNameLabel.setText("Query Name");

		// Text control for the query name
		final Text queryNameText = createText(dialog);
		// Prefill the controls from earlier values so a reopened dialog shows what was entered
		// before.
		if (queryName != null) {
			queryNameText.setText(queryName);
		}

		Label queryUrlLabel = new Label(dialog, SWT.NONE);
		queryUrlLabel.setText("Query URL");

		// Text control for the query url
		final Text queryUrlText = createText(dialog);
		if (queryURL != null) {
			queryUrlText.setText(queryURL);
		}
		Label repositoryUrlLabel = new Label(dialog, SWT.NONE);
		repositoryUrlLabel.setText("Repository URL");

		// Text control for the repository url
		final Text repositoryUrlText = createText(dialog);
		if (repositoryUrl != null) {
			repositoryUrlText.setText(repositoryUrl);
		}

		// Each listener runs the three validators with its own field first; because &&
		// short-circuits, only the first failing check reports an error, so the field being edited
		// gets its message shown. The OK status is set only when all three pass.
		queryNameText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent modifyEvent) {
				queryName = queryNameText.getText();
				if (validateQueryName() && validateQueryUrl() && validateRepoUrl()) {
					String msg = "This configuration is valid.";
					setStatus(new Status(IStatus.OK, PLUGIN_ID, msg));
				}
			}
		});

		queryUrlText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent modifyEvent) {
				// try to get query url and repo url
				queryURL = getQueryUrl(queryUrlText.getText());
				if (suggestRepo) {
					// getRepoURL also overwrites repositoryUrl and returns an empty string when no
					// known JIRA path is found, so in that case setText empties the repository
					// field. Either way setText fires the repository listener, which re-reads the
					// field.
					String suggestedRepoUrl = getRepoURL(queryURL);

					if (suggestedRepoUrl != null) {
						repositoryUrlText.setText(suggestedRepoUrl);
					}
				}

				// validate dialog
				if (validateQueryUrl() && validateQueryName() && validateRepoUrl()) {
					String msg = "This configuration is valid.";
					setStatus(new Status(IStatus.OK, PLUGIN_ID, msg));
				}
			}
		});

		repositoryUrlText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent modifyEvent) {
				repositoryUrl = repositoryUrlText.getText();

				// validate dialog
				if (validateRepoUrl() && validateQueryName() && validateQueryUrl()) {
					String msg = "This configuration is valid.";
					setStatus(new Status(IStatus.OK, PLUGIN_ID, msg));
				}

				// if the user changed the suggestion -> do not suggest
				// again
				if (queryURL != null) {
					suggestRepo = suggestRepo && queryURL.startsWith(repositoryUrl);
				}
			}
		});

	}

	/**
	 * Returns zero, one or two items in a fixed order: the query item needs all three values
	 * valid, while the repository item needs only a non-empty repository URL. The repository item
	 * is therefore produced even when the query is invalid.
	 */
	public MylynItem[] getResult() throws IOException {

		List list = new ArrayList();

		Date today = new Date();

		if (validateQueryUrl() && validateQueryName() && validateRepoUrl()) {

			//create query 
			Element query = new Element("JiraJiraCustomQuery");

			query.setAttribute("FilterCustomUrl", XMLUtil.filterNullBytes(queryURL));
			query.setAttribute("FilterID", XMLUtil.filterNullBytes(queryName));
			query.setAttribute("FilterName", XMLUtil.filterNullBytes(queryName));
			// MMM is rendered with the default locale's month names.
			SimpleDateFormat sdfmt = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
			query.setAttribute("LastRefreshTimeStamp", sdfmt.format(today));
			query.setAttribute("Name", XMLUtil.filterNullBytes(queryName));
			query.setAttribute("QueryString", XMLUtil.filterNullBytes(queryURL));
			query.setAttribute("RepositoryUrl", XMLUtil.filterNullBytes(repositoryUrl));

			//adding the query to the result list
			String type = "Query";
			// The query item carries its repository URL as data; the repository item below carries
			// the kind instead.
			String[] data = { repositoryUrl };
			list.add(new MylynItem(queryName, type, XMLUtil.xmlDocument2String(query), data));

		}

		if (!StringUtil.looksEmpty(repositoryUrl)) {

			//if no repo url is set, an empty repo cannot be created
			//creating the repository if any repo url is set
			//value default unknown; 

			Element repoElem = new Element("TaskRepository");

			repoElem.setAttribute("kind", JIRA);
			repoElem.setAttribute("url", XMLUtil.filterNullBytes(repositoryUrl));
			repoElem.setAttribute("version", "unknown");
			repoElem.setAttribute("encoding", "UTF-8");
			repoElem.setAttribute("timezone", "Europe/Berlin");

			//default values for setting up a repo - see TaskRepository implementation
			repoElem.setAttribute("org.eclipse.mylyn.tasklist.repositories.proxy.usedefault", "true");
			repoElem.setAttribute("org.eclipse.mylyn.tasklist.repositories.savePassword", "true");
			repoElem.setAttribute("org.eclipse.mylyn.tasklist.repositories.httpauth.savePassword", "false");
			repoElem.setAttribute("org.eclipse.mylyn.tasklist.repositories.proxy.savePassword", "false");
			repoElem.setAttribute("org.eclipse.mylyn.tasklist.repositories.enabled", "false");
			//end of default values

			repoElem.setAttribute("label", XMLUtil.filterNullBytes(repositoryUrl));
			repoElem.setAttribute("org.eclipse.mylyn.tasklist.repositories.anonymous", "false");
			repoElem.setAttribute("org.eclipse.mylyn.tasklist.repositories.httpauth.enabled", "false");

			//again default values
			repoElem.setAttribute("org.eclipse.mylyn.tasklist.repositories.proxy.hostname", "");
			repoElem.setAttribute("org.eclipse.mylyn.tasklist.repositories.proxy.port", "");
			repoElem.setAttribute("org.eclipse.mylyn.tasklist.repositories.proxy.enabled", "false");

			//end of default values
			repoElem.setAttribute("compression", "false");
			repoElem.setAttribute("refreshConfiguration", "false");

			// last synch time stamp and last issue update are set to the current time
			repoElem.setAttribute("lastsynctimestamp", Long.toString(today.getTime()));

			repoElem.setAttribute("jira.lastIssueUpdate", Long.toString(today.getTime()));

			//adding the repository (up to now: jira only) to the result list
			String type = "Repository";
			String[] data = { JIRA };
			list.add(new MylynItem(repositoryUrl, type, XMLUtil.xmlDocument2String(repoElem), data));

		}

		return (MylynItem[]) list.toArray(new MylynItem[list.size()]);
	}

	/**
	 * Returns an empty set when the XML is blank, unparsable or holds nothing JIRA-related.
	 * Otherwise it collects the featureId of every required_feature child of each registry entry
	 * whose id matches EXT_ID. The HashSet drops duplicates.
	 */
	public Collection getRequiredFeatures(String xml) {

		Collection features = new HashSet();

		if (!isExtensionInvolved(xml)) {
			return features;
		}

		// Expects to find its feature description in the plugin.xml

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] config = registry.getConfigurationElementsFor("com.lorrotor.yim.provisioning.mylyn.MylynRepositoryTypes");

		for (int i = 0; i < config.length; i++) {

			IConfigurationElement elem = config[i];
			String extensionId = elem.getAttribute("id");

			if (EXT_ID.equals(extensionId)) {

				IConfigurationElement[] featList = elem.getChildren("required_feature");

				for (int j = 0; j < featList.length; j++) {

					IConfigurationElement featureElem = featList[j];
					features.add(featureElem.getAttribute("featureId"));
				}
			}
		}

		return features;
	}

	public void setDialog(MylynQueryDialog dialog) {

		this.titleDialog = dialog;

		// With all three values still empty, no error is shown on a freshly opened dialog;
		// otherwise the values are validated again so the new dialog displays their status.
		if ("".equals(queryName) && "".equals(queryURL) && "".equals(repositoryUrl)) {
			//dialog has been just created
			return;
		}

		if (validateQueryName() && validateQueryUrl() && validateRepoUrl()) {
			String msg = "This configuration is valid.";
			setStatus(new Status(IStatus.OK, PLUGIN_ID, msg));
		}

	}

	private void setStatus(IStatus status) {
		if (titleDialog != null) {
			titleDialog.setStatus(status);
		}
	}

	private boolean isExtensionInvolved(String xml) {

		if (StringUtil.looksEmpty(xml)) {
			return false;
		}

		boolean isInvolved = false;

		try {
			// Any parse or read failure is logged and treated as not involved; the repository
			// check runs first and the query check only if it finds nothing.
			Element mylyn = XMLUtil.String2XmlElement(xml);

			isInvolved = isRepositoryInvolved(mylyn);

			if (!isInvolved) {
				isInvolved = isQueryInvolved(mylyn);
			}

		} catch (Exception e) {

			YIMProvisioning.log("Error while parsing XML-Content: " + xml, e);
		}

		return isInvolved;
	}

	private boolean isQueryInvolved(Element mylyn) throws JDOMException, IOException {

		boolean isInvolved = false;
		// The query child's text is itself an XML document string, parsed separately; only direct
		// children of its root are checked by name, and the loop stops at the first
		// JiraJiraCustomQuery.
		String queryContent = mylyn.getChildText("query");

		if (queryContent == null || queryContent.trim().length() <= 0) {
			return isInvolved;
		}

		//transform string to xml
		Document doc = XMLUtil.String2XmlDocument(queryContent);

		//getting all subordinated elements
		List elements = doc.getRootElement().getChildren();

		for (int i = 0; !isInvolved && i < elements.size(); i++) {
			String content = ((Element)elements.get(i)).getName();

			if ("JiraJiraCustomQuery".equals(content)) {
				isInvolved = true;
			}
		}

		return isInvolved;
	}

	private boolean isRepositoryInvolved(Element mylyn) throws JDOMException, IOException {

		boolean isInvolved = false;

		String repoContent = mylyn.getChildText("repository");

		if (repoContent == null || repoContent.trim().length() <= 0) {
			
			return isInvolved;
		}

		//transform string to xml
		Document doc = XMLUtil.String2XmlDocument(repoContent);

		//getting all subordinated elements - each element describes a repositoy
		List elements = doc.getRootElement().getChildren("TaskRepository");

		for (int i = 0; i < elements.size(); i++) {
			String content = ((Element)elements.get(i)).getAttributeValue("kind");

			if (JIRA.equals(content)) {
				isInvolved = true;
				break;
			}
		}

		return isInvolved;
	}

	private Text createText(Composite parent) {
		Text result;

		result = new Text(parent, SWT.BORDER);
		// Each field stretches horizontally to fill its cell.
		result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return result;
	}

	/**
	 * extracts the www-address of the jira repo from the search request url
	 * 
	 * @param query -
	 *            the url of the search request
	 * @return the www-address of the repo
	 */

	private String getRepoURL(String query) {

		repositoryUrl = "";

		try {
			//check for wellformedness
			new URL(query);

			String identification1 = "/sr/jira.issueviews:searchrequest-xml";
			String identification2 = "/secure/IssueNavigator.jspa";

			//that is not generic, but it works
			//looking for the string before one of the above suffixes

			int endOfServerAdress = 0;

			endOfServerAdress = query.indexOf(identification1);
			// The index must be above zero, so a marker at position 0 is ignored; the first marker
			// takes priority over the second.
			if (endOfServerAdress > 0) {
				repositoryUrl = query.substring(0, endOfServerAdress);
			}

			else {
				endOfServerAdress = query.indexOf(identification2);
				if (endOfServerAdress > 0) {
					repositoryUrl = query.substring(0, endOfServerAdress);
				}
			}
		}

		catch (Exception e) {
			// nothing to do
		}

		return repositoryUrl;
	}

	private String getQueryUrl(String query) {

		String result = "";

		try {
			//check for wellformedness
			URL url = new URL(query);
			Properties queryValues = MylynUtil.parseUrlQuery(url.getQuery());
			StringBuilder queryUrl = new StringBuilder();
			queryUrl.append(url.getProtocol());
			queryUrl.append("://");
			queryUrl.append(url.getHost());
			if (url.getPort() != -1) {
				queryUrl.append(":" + url.getPort());
			}
			queryUrl.append(url.getPath());
			queryUrl.append("?mode=hide&");
			Enumeration e = queryValues.keys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				if (!key.equals("view") && !key.equals("tempMax")
						&& !key.equals("sorter/order") && !key.equals("sorter/field")) {
					queryUrl.append(key);
					queryUrl.append("=");
					queryUrl.append(queryValues.get(key));
					queryUrl.append("&");
				}
			}
			// Drops the trailing separator left by the loop; with no parameters kept, this removes
			// the & after mode=hide.
			if (queryUrl.lastIndexOf("&") == queryUrl.length() - 1) {
				queryUrl.deleteCharAt(queryUrl.length() - 1);
			}
			result = queryUrl.toString();

		} catch (MalformedURLException e) {
			// Malformed input is returned unchanged, so validateQueryUrl later parses it again and
			// reports the error.
			result = query;
		}

		return result;
	}

	private boolean validateQueryUrl() {

		// Whitespace-only text counts as empty. The URL constructor checks only syntax and a known
		// protocol and opens no connection.
		boolean valid = true;
		String msg = "";
		if ("".equals(queryURL) || queryURL.trim().length() == 0) {
			msg = "Query URL must not be empty.";
			setStatus(new Status(IStatus.ERROR, PLUGIN_ID, msg));
			valid = false;
		} else {
			// try to get valid url
			try {
				new URL(queryURL);
			} catch (MalformedURLException e) {
				msg = "Query URL is not well formed.";
				setStatus(new Status(IStatus.ERROR, PLUGIN_ID, msg));
				valid = false;
			}

		}
		return valid;
	}

	private boolean validateRepoUrl() {

		boolean valid = true;
		String msg = "";
		// Same rules as validateQueryUrl, applied to the repository URL, which getRepoURL may have
		// emptied.
		if ("".equals(repositoryUrl) || repositoryUrl.trim().length() == 0) {
			msg = "Repository URL must not be empty.";
			setStatus(new Status(IStatus.ERROR, PLUGIN_ID, msg));
			valid = false;
		} else {
			// try to get valid url
			try {
				new URL(repositoryUrl);
			} catch (MalformedURLException e) {
				msg = "Repository URL is not well formed.";
				setStatus(new Status(IStatus.ERROR, PLUGIN_ID, msg));
				valid = false;
			}

		}
		return valid;
	}

	private boolean validateQueryName() {

		boolean valid = true;
		String msg = "";
		// Only emptiness is checked; the name is later used unchanged as FilterID, FilterName and
		// Name.
		if ("".equals(queryName) || queryName.trim().length() == 0) {
			msg = "Queryname must not be empty.";
			setStatus(new Status(IStatus.ERROR, PLUGIN_ID, msg));
			valid = false;
		}
		return valid;
	}

}
