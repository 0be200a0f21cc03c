/*
 * Immutable holder for the search text and two flags that widen matching from names to
 * descriptions and identifiers; its getters are package-private, so only the search code reads
 * them.
 */
package com.lorrotor.yim.core.search;

public class SearchInfo {

	private final String searchText;
	private final boolean inDescriptions;
	private final boolean inIds;

	public SearchInfo(String searchText, boolean inDescriptions, boolean inIds) {
		this.searchText = searchText;
		this.inDescriptions = inDescriptions;
		this.inIds = inIds;
	}

	String getSearchText() {
		return this.searchText;
	}

	boolean isInDescriptions() {
		return this.inDescriptions;
	}

	boolean isInIds() {
		return this.inIds;
	}
}
