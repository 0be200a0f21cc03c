package com.lorrotor.yim.core.util.parser;

/**
 * Dictionary of Strings found in a <code>distribution.xml</code> describing
 * the contents of an installation job archive.
 */
public class DistributionXMLSyntax
{

	/**
	 * Elements.
	 */

	/**
	 * XML element for top-level <code>distribution</code> element.
	 */
	public static final String ELEM_DISTRIBUTION= "distribution";

	/**
	 * XML element for a <code>group</code> element.
	 */
	public static final String ELEM_GROUP= "group";

	/**
	 * XML element representing a LORROTOR feature.
	 */
	public static final String ELEM_FEATURE= "feature";

	/**
	 * XML element introducing a scenario description.
	 */
	public static final String ELEM_DESCRIPTION= "description";

	/**
	 * XML element introducing a single scenario.
	 */
	public static final String ELEM_SCENARIO= "scenario";

	/**
	 * XML element for containing one or more scenarios.
	 */
	public static final String ELEM_SCENARIOS= "scenarios";

	/**
	 * Attributes.
	 */

	/**
	 * Attribute describing the content of the installation job archive.
	 */
	public static final String ATT_CONTAINED= "contained";

	/**
	 * Identifier for a <code>feature</code> and <code>scenario</code>
	 * element. This is a unique Id.
	 */
	public static final String ATT_ID= "id";

	/**
	 * Identifier representing the date, when the distribution (archive) was
	 * packaged.
	 */
	public static final String ATT_DATE= "date";

	/**
	 * Identifier representing the scenario's name value.
	 */
	public static final String ATT_NAME= "name";
	
	/**
	 * Identifier representing the platform attribute.
	 */
	public static final String ATT_PLATFORM= "platform";
	
	/**
	 * Identifier representing a feature's version.
	 */
	public static final String ATT_VERSION= "version";

	/**
	 * The name suffix used with scenarios.
	 */
	public static final String SUFFIX_NAME= "_name";

	/**
	 * The description suffix used with scenarios.
	 */
	public static final String SUFFIX_DESCRIPTION= "_description";
}
