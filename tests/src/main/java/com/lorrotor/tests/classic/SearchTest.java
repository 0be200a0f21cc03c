/*
 * Runs searches over the features in the medium's distribution groups and compares the ids found,
 * by name and, on request, by description or id.
 */
package com.lorrotor.tests.classic;

import static com.lorrotor.tests.classic.Classic.idList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lorrotor.yim.core.search.Search;
import com.lorrotor.yim.core.search.SearchInfo;

/**
 * The search over the features of the medium's distribution groups.
 */
class SearchTest {

	@AfterEach
	void reset() {
		Classic.reset();
	}

	private static List<String> search(String text, boolean inDescriptions, boolean inIds) {
		return idList(Search.runSearch(new SearchInfo(text, inDescriptions, inIds)));
	}

	@Test
	void findsGroupedFeaturesByNameAndOnRequestByDescriptionOrId() throws Exception {
		Classic.useMedium();
		// "TOOLS" matches the labels "Base Tools" and "Web Tools" regardless of case, while "Text
		// Editor" does not match.
		assertEquals(List.of("org.ex.base", "org.ex.web"), search("TOOLS", false, false));
		assertEquals(List.of(), search("plain text", false, false));
		assertEquals(List.of("org.ex.editor"), search("plain text", true, false));
		// Only grouped features are searched, so the suite and the other ungrouped features are
		// not found even though their ids also match.
		assertEquals(List.of("org.ex.base", "org.ex.editor", "org.ex.web"), search("org.ex.", false, true));
		// An empty text finds nothing, even with every option on.
		assertEquals(List.of(), search("", true, true));
	}
}
