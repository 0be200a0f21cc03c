/*
 * Represents one project of a GitRepository, with a name and path that can change while its owning
 * repository stays fixed. getElement writes it as a "project" element with name and path
 * attributes, and GitRepository.getElement nests that element under its own.
 */
package com.lorrotor.yim.provisioning.team.git.internal;

import org.jdom.Element;

public class GitWorkspaceProject {

	public static final String XML_ELEMENT_NAME = "project";
	public static final String XML_ATTR_NAME = "name";
	public static final String XML_ATTR_PATH = "path";
	private String name;
	private String path;
	/**
	 * Fixed at construction; no setter moves a project to another repository.
	 */
	private final GitRepository repository;


	public GitWorkspaceProject(final GitRepository repository, final String name, final String path) {
		super();
		this.repository = repository;
		this.name = name;
		this.path = path;
	}

	public GitRepository getRepository() {
		return this.repository;
	}
	public String getName() {
		return this.name;
	}

	public String getPath() {
		return this.path;
	}


	/**
	 * The repository link is not written as an attribute; it is carried only by nesting under the
	 * parent's element.
	 */
	public Element getElement() {

		final Element element = new Element(XML_ELEMENT_NAME);

		element.setAttribute(XML_ATTR_NAME,this.getName());
		element.setAttribute(XML_ATTR_PATH,this.getPath());

		return element;
	}

	public void setName(final String value) {
		this.name = value;
	}

	public void setPath (final String value) {
		this.path = value;
	}



}
