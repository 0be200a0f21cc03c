package com.lorrotor.yim.provisioning.checkstyle.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CSValidator {

	/**
	 * Finds duplicate names in configuration.
	 * 
	 * @param configurations CSConfig list
	 * @return Name of duplicate or <code>null</code>
	 */
	static String findDuplucateName(List configurations) {

		// Returns the first name that appears a second time, in list order, and stops there. Names
		// are compared with equals, and two null names also count as a duplicate.
		String result = null;
		List names = new ArrayList();
		for (Iterator iterator = configurations.iterator(); result == null && iterator.hasNext();) {
			CSConfig csc = (CSConfig) iterator.next();
			String name = csc.getName();
			if (names.contains(name)) {
				result = name;
			} else {
				names.add(name);
			}
		}
		return result;
	}

}
