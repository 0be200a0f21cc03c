/*
 * Turns search text into a query path, appends an argument listing every referenced place and
 * slice plus the profile version, and passes the result to URITemplateParser with the configured
 * search template and the active slice. The static appendSlicesArg adds the same argument to an
 * existing URI.
 */
package com.lorrotor.yim.ui.base.internal.views.search;

import com.lorrotor.model.ISliceReference;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.yim.core.util.URITemplateParser;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import org.osgi.framework.Version;

/**
 * URI builder to obtain URIs for a search, including places they shall be searched
 */
public class SearchURIBuilder {

	private final ILorrotorConfiguration config;
	private final Set<ISliceReference> references;

	/**
	 * @param references The references to search, not <code>null</code>
	 */
	public SearchURIBuilder(ILorrotorConfiguration config, Set<ISliceReference> references) {
		this.config = config;
		this.references = references;
	}

	public URI buildSearchURI(String searchText, Version profileVersion, String actualActiveSlice) {
		// The text is lower-cased first, so the query and both keys are built from lower-case
		// text.
		searchText = searchText.toLowerCase();
		String txt = "";
		if (hasMultipleTerms(searchText)) {
			txt = constructMultipleTermsQuery(searchText);
		} else {
			txt = constructSingleTermQuery(searchText);
		}
		
		// Both query builders already contain "?", so here the slices argument always starts with
		// "&". For "eclipse" and one reference the path becomes
		// "searchword?q=eclipse&startkey=%22eclipse%22&endkey=%22eclipseZZZ%22&s=P:S&version=1.0.0",
		// with P and S the place and slice IDs.
		txt += constructSlicesArg(txt, references, profileVersion);
		return URITemplateParser.parseSearchURI(config.getSearchTemplateURI(), txt, actualActiveSlice);
	}
	
	public static URI appendSlicesArg(URI orig, Set<ISliceReference> references, Version profileVersion) {
		try {
			return new URI(orig.toString() + constructSlicesArg(orig.toString(), references, profileVersion));
		} catch (URISyntaxException impossible) {
			throw new IllegalStateException("Can not happen", impossible);
		}
	}
	/**
	 * A string without "?" and two references gives "?s=P1:S1,P2:S2&version=..."; entries follow
	 * the set's iteration order, and an empty set leaves nothing after "s=".
	 */
	private static String constructSlicesArg(String origURIstring, Set<ISliceReference> sliceSet, Version profileVersion) {
		StringBuilder result = new StringBuilder();
		if(origURIstring.contains("?")){
			result.append("&");
		} else {
			result.append("?");
		}
		result.append("s=");
		for (Iterator<ISliceReference> it = sliceSet.iterator(); it.hasNext();) {
			ISliceReference each = it.next();
			result.append(each.getPlaceID().getID() + ":" + each.getSliceID().getID());
			
			if (it.hasNext()) {
				result.append(',');
			}
		}
		result.append("&version=" + profileVersion.toString());
		
		return result.toString();
	}

	private String constructMultipleTermsQuery(String searchText) {
		StringBuilder result = new StringBuilder();
		result.append("search?q=");
		result.append(encode(searchText));
		return result.toString();
	}

	/**
	 * Text counts as multiple terms only if a space remains after trimming, so "foo bar" becomes
	 * "search?q=foo+bar" while " foo " stays a single term.
	 */
	private boolean hasMultipleTerms(String searchText) {
		return searchText.trim().contains(" ");
	}

	private String constructSingleTermQuery(String searchText) {
		StringBuilder result = new StringBuilder();
		result.append("searchword?q=");
		result.append(encode(searchText));
		result.append("&startkey=");
		result.append(encode("\"" + searchText + "\""));
		result.append("&endkey=");
		result.append(encode("\"" + searchText + "ZZZ\""));
		return result.toString();
	}

	/**
	 * Form encoding turns spaces into "+" and double quotes into "%22".
	 */
	private String encode(String searchText) {
		try {
			return URLEncoder.encode(searchText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Can not happen: UTF-8 is always available");
		}
	}

}
