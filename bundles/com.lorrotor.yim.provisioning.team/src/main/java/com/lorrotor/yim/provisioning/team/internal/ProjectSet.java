/*
 * Holds one project set in one of two forms, a URL or a name with inline XML, fixed at
 * construction by which constructor is used.
 */
package com.lorrotor.yim.provisioning.team.internal;

public class ProjectSet {

  /**
   * Type tags are compared with == by callers; each constructor stores exactly one of them.
   */
  public static final int URL = "url".hashCode();
  public static final int XML = "xml".hashCode();

  private final int type;

  private String url;
  private String name;
  private String xml;

  public ProjectSet(String url) {
    this.url = url;
    type = URL;
  }

  public ProjectSet(String name, String xml) {
    this.name = name;
    this.xml = xml;
    type = XML;
  }

  public int getType() {
    return type;
  }

  String getURL() {
    return url;
  }

  String getName() {
    return name;
  }

  String getXML() {
    return xml;
  }

  void setURL(String url) {
    // A set built from name and XML keeps its URL unchanged.
    if (type == URL) {
      this.url = url;
    }
  }

  void setName(String name) {
    this.name = name;
  }

  void setXML(String xml) {
    this.xml = xml;
  }
}
