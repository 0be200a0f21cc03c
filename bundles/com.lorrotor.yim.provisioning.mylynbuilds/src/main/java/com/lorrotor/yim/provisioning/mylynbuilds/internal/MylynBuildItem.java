/*
 * Holds one entry's name, URL, XML text and string array exactly as given to the constructor; the
 * getters return these fields directly, without copying or checks.
 */
package com.lorrotor.yim.provisioning.mylynbuilds.internal;

public class MylynBuildItem {
	private String name; 
	private final String url;
	private final String[] data;
	private String xml;

	public MylynBuildItem(String name, String url, String xml, String[] data) {
		this.name = name;
		this.url=url;
		this.data=data;
		this.xml=xml;
	}

	String getUrl() {
		return url;
	}

	String getLabel() {
		return name;
	}

	String toXML() {
		return xml;
	}

	String[] getData() {
		return data;
	}
}
