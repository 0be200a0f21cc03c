package com.lorrotor.yim.provisioning.mylynbuilds.internal;

import com.lorrotor.jdom.XMLUtil;
import com.lorrotor.yim.provisioning.YIMProvisioning;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Handling of the XML export/import format.
 */
public class XMLHandler {
	// Attribute names
	public static final String ATT_KIND = "kind";
	public static final String ATT_LABEL = "label";
	public static final String ATT_NAME = "Name";
	public static final String ATT_VERSION = "version";
	public static final String ATT_ENCODING = "encoding";
	public static final String ATT_TIMEZONE = "timezone";
	public static final String ATT_COMPRESSION = "compression";
	public static final String ATT_REFRESH_CONF = "refreshConfiguration";
	public static final String ATT_LAST_SYNC_TIME = "lastsynctimestamp";
	public static final String ATT_QUERY_STRING = "QueryString";
	public static final String ATT_REPOSITORY_URL = "RepositoryUrl";
	public static final String ATT_URL = "url";
	public static final String ATT_FILTERCUSTOMURL = "FilterCustomUrl";
	public static final String ATT_FILTERID = "FilterID";
	public static final String ATT_FILTERNAME = "FilterName";
	public static final String ATT_LRTS = "LastRefreshTimeStamp";
	public static final String ATT_PROXY_DEFAULT =
		"org.eclipse.mylyn.tasklist.repositories.proxy.usedefault";

    // Task repository attributes
	public static final String ATT_SAVEPWD =
		"org.eclipse.mylyn.tasklist.repositories.savePassword";
	public static final String ATT_SAVEPWD_HTTP =
		"org.eclipse.mylyn.tasklist.repositories.httpauth.savePassword";
	public static final String ATT_SAVEPWD_PROXY =
		"org.eclipse.mylyn.tasklist.repositories.proxy.savePassword";
	public static final String ATT_REP_ENABLED =
		"org.eclipse.mylyn.tasklist.repositories.enabled";
	public static final String ATT_ANONYMOUS =
		"org.eclipse.mylyn.tasklist.repositories.anonymous";
	public static final String ATT_ENABLED_HTTP =
		"org.eclipse.mylyn.tasklist.repositories.httpauth.enabled";
	public static final String ATT_PROXY_HOST =
		"org.eclipse.mylyn.tasklist.repositories.proxy.hostname";
	public static final String ATT_PROXY_PORT =
		"org.eclipse.mylyn.tasklist.repositories.proxy.port";
	public static final String ATT_PROXY_ENABLED =
		"org.eclipse.mylyn.tasklist.repositories.proxy.enabled";

	public static final String ATT_CONFIG_TIMESTAMP =
		"org.eclipse.mylyn.tasklist.repositories.config.timestamp";
	public static final String ATT_LAST_JIRA_UPDATE =
		"jira.lastIssueUpdate";
	
	// Element names
	public static final String ELEM_BUGZILLA_QUERY = "BugzillaCustomQuery";
	public static final String ELEM_JIRA_QUERY = "JiraJiraCustomQuery";
	public static final String ELEM_TASK_REPOSITORY = "TaskRepository";

	/**
	 * Turns incoming type of transportation into the supported type of tasks
	 * repository. This method will be called from the Mylyn provisioning items.
	 * 
	 * @param xml
	 *            XML representation
	 * @return MylynBuildItems for each found element of TaskRepository,
	 *         BugzillaCustomQuery, ...
	 */
	static MylynBuildItem[] getItemsFromXML(String xml) {
		List result = new ArrayList();

		// An empty string gives an empty result without parsing. A null string is not accepted,
		// because length() throws.
		if (xml.length() > 0) {
			try {
				Document xmlDoc = XMLUtil.String2XmlDocument(xml);

				// The order of this array fixes the order of the result: all task repositories
				// first, then Bugzilla queries, then Jira queries.
				final String[] categories = {ELEM_TASK_REPOSITORY,
											 ELEM_BUGZILLA_QUERY,
					  						 ELEM_JIRA_QUERY};
				for (String category : categories) {
				    result.addAll(getItemsByType(xmlDoc, category));
				}
			} catch (Exception ex) {
				// A failure is logged and not rethrown. Items collected for earlier categories
				// stay in the result, so a partial array may come back.
				YIMProvisioning.log("Failed to parse customization content.", ex);
			}
		}

		// Always returns an array, possibly empty, never null.
		return (MylynBuildItem[])result.toArray(new MylynBuildItem[result.size()]);
	}
	
	/**
	 * Turns incoming XML element into the supported type of tasks
	 * repository. 
	 * 
	 * @param element the element to be parsed
	 * @return the resulting {@link MylynBuildItem}
	 */
	public static MylynBuildItem parseElement(Element element) {
		
		// JDOM returns null for an absent attribute, so name and url may be null. The whole
		// element, children included, is kept as XML text, and data is always empty.
		String name = element.getAttributeValue(ATT_LABEL);
		String xmlString = XMLUtil.xmlDocument2String(element);
		String[] data = new String[0];
		String url = element.getAttributeValue(ATT_URL);
		
		return new MylynBuildItem(name, url, xmlString, data);
	}

	/**
	 * Turns all child elements of the given type below the document root into
	 * Mylyn build items.
	 * 
	 * @param doc
	 *            the parsed XML document
	 * @param type
	 *            the element name to look for
	 * @return List with a MylynBuildItem for each found element
	 */
	static private List getItemsByType(Document doc, String type) {
		// Check every item from the list
		ArrayList result = new ArrayList();
		
		// Only direct children of the root with exactly this element name are found. Deeper
		// elements are ignored.
		List itemList = doc.getRootElement().getChildren(type);
		MylynBuildItem item;
		Element elem;
		for (int i= 0; i < itemList.size(); i++) {
			elem = (Element)itemList.get(i);
			item = parseElement(elem);
			if (item != null)
				result.add(item);
		}
		return result;
	}
	
}
