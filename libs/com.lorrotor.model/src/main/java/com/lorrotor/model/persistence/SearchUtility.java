package com.lorrotor.model.persistence;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import com.lorrotor.model.ISliceReference;

/**
 * Builds the server's catalogue searches.
 */
public class SearchUtility {

	/**
	 * @return the query for the search URI template, and the POST body: the slices to search as
	 *         the keys of the catalogue's component view
	 */
	public Object[] getSearchRequest(String text, Set<ISliceReference> references) {
		StringBuilder body = new StringBuilder("{\"keys\":["); //$NON-NLS-1$
		for (Iterator<ISliceReference> it = references.iterator(); it.hasNext();) {
			ISliceReference each = it.next();
			body.append("[\"").append(each.getPlaceID().getID()).append("\",\"").append(each.getSliceID().getID()).append("\"]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (it.hasNext()) body.append(',');
		}
		body.append("]}"); //$NON-NLS-1$
		try {
			return new Object[] { URLEncoder.encode(text.trim(), "UTF-8"), body.toString() }; //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
