/*
 * Base converter that accepts every candidate, so subclasses only implement convert.
 */
package com.lorrotor.lib.collections;

public abstract class TypeConverter<SourceType, TargetType> implements
		ITypeConverter<SourceType, TargetType> {

	@Override
	public boolean canConvert(SourceType candidate) {
		return true;
	}
}
