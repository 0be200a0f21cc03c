/*
 * Fills placeholders in a URI template by plain string replacement and parses the result back into
 * a URI.
 */
package com.lorrotor.yim.core.util;

import com.lorrotor.model.SliceID;

import java.net.URI;

public class URITemplateParser {

	/**
	 * "*slice*" is always replaced, but "*id*" and "*placesdb*" stay in the text when their value
	 * is null; URI.create throws IllegalArgumentException if the result is not a valid URI.
	 */
	public static URI parseRepositoryURI(URI input,SliceID sliceID,String placeDB,String id) {
		String result = input.toString();
		result = result.replace("*slice*",sliceID.getID());
		if(id != null)
			result = result.replace("*id*",id);
		if(placeDB != null)
			result = result.replace("*placesdb*", placeDB);
		return URI.create(result);
	}

	public static URI parseSearchURI(URI input, String query,String placesDB) {
		String result = input.toString();
		result = result.replace("*query*",query);
		result = result.replace("*placesdb*", placesDB);
		return URI.create(result);
	}
}
