/*
 * Builds a new list by passing each source element, in order, through a converter.
 */
package com.lorrotor.lib.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MyCollections {

	public static <T,S> List<T> convert(S[] source, ITypeConverter<S,T> converter) {
		return convert(Arrays.asList(source), converter);
	}
	
	public static <T,S> List<T> convert(Collection<S> source, ITypeConverter<S,T> converter) {
		List<T> result = new ArrayList<T>();
		for (S candidate : source) {
			// Candidates rejected by canConvert are skipped, so the result can be shorter than the
			// source.
			if (converter.canConvert(candidate)) {
				result.add(converter.convert(candidate));
			}
		}
		return result;
	}
}
