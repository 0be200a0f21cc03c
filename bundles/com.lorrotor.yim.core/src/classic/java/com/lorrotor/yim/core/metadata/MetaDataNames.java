package com.lorrotor.yim.core.metadata;

/**
 * ELEM_ values are element names and ATT_ values are attribute names, for ILorrotorMetaData.getNodes
 * and getAttribute.
 */
public class MetaDataNames {
	public static final String ELEM_LORROTOR_META_DATA = "lorrotorMetaData";
	public static final String ATT_FEATURE = "feature";
	
	// Elements for YIM Help 
	public static final String ELEM_FEATURE_DOCS = "featureDocs";
	public static final String ELEM_TOC = "toc";
	public static final String ATT_WIKI_URL = "wikiUrl";
	public static final String ATT_URL = "url";
	
	// Elements for YIM Features View
	public static final String ATT_LABEL = "label";
	public static final String ELEM_FEATURE_APPEARANCE = "featureAppearance";
	public static final String ATT_KIND = "kind";
	public static final String VALUE_COMMERCIAL = "commercial";
}
