/*
 * Holds a Git repository's name and URL plus a growable list of workspace projects, and serialises
 * itself with JDOM into a "gitRepository" element. That element carries name and url attributes
 * and one nested element per project. The project list starts empty and is filled through the
 * collection returned by getProjects.
 */
package com.lorrotor.yim.provisioning.team.git.internal;

import java.util.ArrayList;
import java.util.Collection;

import org.jdom.Element;

public class GitRepository {
	private String name;
	private String url;
	private Collection<GitWorkspaceProject> projects = null;

	public GitRepository(String name, String url) {
		this.name = name;
		this.url = url;
		
		projects = new ArrayList<GitWorkspaceProject>();
	}

	public String toString()
	{
		// A null or empty name shows as "No Name".
		if (name != null && !name.equals(""))
		{
			return name;
		}
		else
		{
			return "No Name";
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	
	/**
	 * Returns the live internal list, so projects added through it appear in the tree and in the
	 * XML output.
	 */
	public Collection<GitWorkspaceProject> getProjects(){
		return projects;
	}
	
	public Element getElement(){
		Element element = new Element(
				"gitRepository");
		
		element.setAttribute("name", this.getName());
		element.setAttribute("url", this.getURL().toString());
		
		// Children follow the list's insertion order.
		for (GitWorkspaceProject p : projects){
			element.addContent(p.getElement());
		}
		
		return element;
	}
	
}
