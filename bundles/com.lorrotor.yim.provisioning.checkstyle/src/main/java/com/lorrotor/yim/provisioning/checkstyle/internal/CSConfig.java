package com.lorrotor.yim.provisioning.checkstyle.internal;

import com.lorrotor.jdom.XMLUtil;

import java.io.IOException;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Object representation of Checkstyle configuration.
 */
public class CSConfig {

	static final String	CONFIGURATION	= "configuration";
	static final String	DESCRIPTION		= "description";

	static final String	NAME			= "name";

	static final String	CONFIG			= "config";

	static final String	VERSION			= "checkstyleversion";

	private String		name;
	private String		description;
	private String		content;
	private String		version;

	/**
	 * Constructor.
	 * 
	 * @param name Name
	 * @param description Description
	 * @param content Content
	 * @param version Version
	 */
	public CSConfig(String name, String description, String content, String version) {
		this.name = name;
		this.description = description;
		this.content = content;

		// A null or empty version falls back to "4.x", so a CSConfig built here always carries a
		// non-empty version. The setters never change it.
		if (version == null || version.equals("")) {
			this.version = "4.x";
		} else
			this.version = version;
	}

	/**
	 * Creates Element from this object with attributes.
	 * 
	 * @return Element
	 * @throws IOException
	 */
	public Element toXML() throws IOException {

		// New format: a single "config" element with the content as text and name, description and
		// version as attributes. getFromConfigElement reads it back.
		Element result = new Element(CONFIG);
		result.setText(XMLUtil.filterNullBytes(content));
		Attribute name = new Attribute(NAME, this.name);
		Attribute desc = new Attribute(DESCRIPTION, this.description);
		Attribute version = new Attribute(VERSION, this.version);
		result.setAttribute(name);
		result.setAttribute(desc);
		result.setAttribute(version);
		return result;

	}

	/**
	 * Creates Elements array from this object (old format)- for backward compatibility.
	 * 
	 * @return Element[]
	 * @throws IOException
	 */
	public Element[] toOldXML() throws IOException {

		// Old format: loose child elements. getFromOldFormat finds them by element name, so these
		// names must stay in step with it.
		Element name = new Element(NAME);
		name.setText(XMLUtil.filterNullBytes(this.name));

		Element desc = new Element(DESCRIPTION);
		desc.setText(XMLUtil.filterNullBytes(this.description));

		Element conf = new Element(CONFIGURATION);
		conf.setText(XMLUtil.filterNullBytes(content));

		Element version = new Element(VERSION);
		version.setText(XMLUtil.filterNullBytes(this.version));

		return new Element[] { name, desc, version, conf };
	}

	/**
	 * 
	 * @return Version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return Content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * The configurations table uses a plain LabelProvider, so this name is what each row shows.
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @return Description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets name
	 * 
	 * @param name Name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets description
	 * 
	 * @param description Description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets content
	 * 
	 * @param content Content
	 */
	public void setContent(String content) {
		this.content = content;
	}
}
