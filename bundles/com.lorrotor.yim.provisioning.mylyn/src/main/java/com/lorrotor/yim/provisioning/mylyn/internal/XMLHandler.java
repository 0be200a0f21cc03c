package com.lorrotor.yim.provisioning.mylyn.internal;

import com.lorrotor.jdom.XMLUtil;
import com.lorrotor.yim.provisioning.YIMProvisioning;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Deals with xml content from MYLYN_CONTENT customization parameters. Parses out all items and return them as a list
 * of MylynItem.
 *
 */
public class XMLHandler
{
  // Possible Configuration attributes
  public static final String ATT_KIND              = "kind";                                                                       //$NON-NLS-1$
  public static final String ATT_LABEL             = "label";                                                                      //$NON-NLS-1$
  public static final String ATT_NAME              = "Name";                                                                       //$NON-NLS-1$
  public static final String ATT_VERSION           = "version";                                                                    //$NON-NLS-1$
  public static final String ATT_ENCODING          = "encoding";                                                                   //$NON-NLS-1$
  public static final String ATT_TIMEZONE          = "timezone";                                                                   //$NON-NLS-1$
  public static final String ATT_COMPRESSION       = "compression";                                                                //$NON-NLS-1$
  public static final String ATT_REFRESH_CONF      = "refreshConfiguration";                                                       //$NON-NLS-1$
  public static final String ATT_LAST_SYNC_TIME    = "lastsynctimestamp";                                                          //$NON-NLS-1$
  public static final String ATT_QUERY_STRING      = "QueryString";                                                                //$NON-NLS-1$
  public static final String ATT_REPOSITORY_URL    = "RepositoryUrl";                                                              //$NON-NLS-1$
  public static final String ATT_URL               = "url";                                                                        //$NON-NLS-1$
  public static final String ATT_FILTERCUSTOMURL   = "FilterCustomUrl";                                                            //$NON-NLS-1$
  public static final String ATT_FILTERID          = "FilterID";                                                                   //$NON-NLS-1$
  public static final String ATT_FILTERNAME        = "FilterName";                                                                 //$NON-NLS-1$
  public static final String ATT_LRTS              = "LastRefreshTimeStamp";                                                       //$NON-NLS-1$
  public static final String ATT_PROXY_DEFAULT     = "org.eclipse.mylyn.tasklist.repositories.proxy.usedefault";                    //$NON-NLS-1$
  public static final String ATT_SAVEPWD           = "org.eclipse.mylyn.tasklist.repositories.savePassword";                        //$NON-NLS-1$
  public static final String ATT_SAVEPWD_HTTP      = "org.eclipse.mylyn.tasklist.repositories.httpauth.savePassword";               //$NON-NLS-1$
  public static final String ATT_SAVEPWD_PROXY     = "org.eclipse.mylyn.tasklist.repositories.proxy.savePassword";                 //$NON-NLS-1$
  public static final String ATT_REP_ENABLED       = "org.eclipse.mylyn.tasklist.repositories.enabled";                            //$NON-NLS-1$
  public static final String ATT_ANONYMOUS         = "org.eclipse.mylyn.tasklist.repositories.anonymous";                          //$NON-NLS-1$
  public static final String ATT_ENABLED_HTTP      = "org.eclipse.mylyn.tasklist.repositories.httpauth.enabled";                   //$NON-NLS-1$
  public static final String ATT_PROXY_HOST        = "org.eclipse.mylyn.tasklist.repositories.proxy.hostname";                     //$NON-NLS-1$
  public static final String ATT_PROXY_PORT        = "org.eclipse.mylyn.tasklist.repositories.proxy.port";                         //$NON-NLS-1$
  public static final String ATT_PROXY_ENABLED     = "org.eclipse.mylyn.tasklist.repositories.proxy.enabled";                      //$NON-NLS-1$
  public static final String ATT_CONFIG_TIMESTAMP  = "org.eclipse.mylyn.tasklist.repositories.config.timestamp";                    //$NON-NLS-1$
  public static final String ATT_LAST_JIRA_UPDATE  = "jira.lastIssueUpdate";                                                       //$NON-NLS-1$

  public static final String ELEM_BUGZILLA_QUERY   = "BugzillaCustomQuery";                                                        //$NON-NLS-1$
  public static final String ELEM_JIRA_QUERY       = "JiraJiraCustomQuery";                                                        //$NON-NLS-1$
  public static final String ELEM_TASK_REPOSITORY  = "TaskRepository";                                                             //$NON-NLS-1$

  /**
   * Static method that will handle all of the parsing and return the mylyn items if they exist.  If not, an empty
   * array will be returned.
   *
   * @param xml the xml from which the mylyn content is parsed, could be empty, never null.
   *
   * @return an array of mylyn items as parsed out from the mylyn data, may be empty, never null.
   */
  static MylynItem[] getItemsFromXML(String xml)
  {
    // Collects items from all three element types in a fixed order: repositories first, then
    // Bugzilla queries, then Jira queries.
    List result = new ArrayList();

    // An empty string skips parsing and yields an empty array. A null argument throws
    // NullPointerException here.
    if (xml.length() > 0)
    {
      try
      {
        Document xmlDoc = XMLUtil.String2XmlDocument(xml);

        // Each type is added as soon as it is parsed. If a later step throws, the items already
        // added stay in the result.
        result.addAll(getItemsByType(xmlDoc, ELEM_TASK_REPOSITORY));

        result.addAll(getItemsByType(xmlDoc, ELEM_BUGZILLA_QUERY));

        result.addAll(getItemsByType(xmlDoc, ELEM_JIRA_QUERY));
      }
      catch(Exception ex)
      {
        // Any parse failure, including malformed XML, is only logged. The caller still gets an
        // array, possibly empty or partial.
        YIMProvisioning.log("Failed to parse customization content.", ex);
      }
    }

    // The typed target array gives a MylynItem[]. An empty list gives a zero-length array, never
    // null.
    return (MylynItem[])result.toArray(new MylynItem[result.size()]);
  }

  /**
   * Parse an xml element for any mylyn data.
   *
   * @param element the mylyn specific xml element, must not be null.
   * @return the corresponding MylynItem or null if there is none.
   */
  public static MylynItem parseElement(Element element)
  {
    MylynItem mylItem = null;
    // Only TaskRepository elements take this branch. Every other name, including both query
    // elements, takes the query branch, so this method always returns an item.
    if (ELEM_TASK_REPOSITORY.equals(element.getName()))
    {
      String name    = element.getAttributeValue(ATT_LABEL);
      String kind    = element.getAttributeValue(ATT_KIND);
      // The whole element is serialized, so attributes not picked out here are still carried in
      // the item's content.
      String content = XMLUtil.xmlDocument2String(element);
      // Repository data holds only the kind. A missing attribute gives null here, as JDOM returns
      // null for absent attributes.
      String[] data  = {kind};

      mylItem = new MylynItem(name, "Repository", content, data); //$NON-NLS-1$
    }
    else
    {
      // Queries read their name from "Name", while repositories use "label".
      String name    = element.getAttributeValue(ATT_NAME);
      String url     = element.getAttributeValue(ATT_QUERY_STRING);
      String repo    = element.getAttributeValue(ATT_REPOSITORY_URL);
      String content = XMLUtil.xmlDocument2String(element);
      // Query data order is query string, then repository URL.
      String[] data  = {url, repo};

      mylItem = new MylynItem(name, "Query", content, data); //$NON-NLS-1$
    }
    return mylItem;
  }

  /**
   * This is to parse out elements that match the provided type from the given XML data.
   *
   * @param doc The xml data in which to search, must not be null.
   * @param type The type of item to search for
   */
  @SuppressWarnings("unchecked")
  private static List getItemsByType(Document doc, String type)
  {
    ArrayList result = new ArrayList();

    // getChildren matches only direct children of the root, by name without a namespace. Elements
    // nested deeper are not found.
    List itemList = doc.getRootElement().getChildren(type);

    for (int i = 0; i < itemList.size(); i++)
    {
      Element elem = (Element)itemList.get(i);
      MylynItem item = parseElement(elem);
      if (item != null)
      {
        result.add(item);
      }
    }
    return result;
  }
}
