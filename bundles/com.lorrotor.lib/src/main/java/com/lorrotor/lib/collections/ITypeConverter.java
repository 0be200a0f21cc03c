/*
 * Converts a source value to a target type; canConvert reports whether that applies.
 */
package com.lorrotor.lib.collections;

public interface ITypeConverter<SourceType, TargetType> {
	
	public TargetType convert(SourceType candidate);
	
	public boolean canConvert(SourceType candidate);
}
