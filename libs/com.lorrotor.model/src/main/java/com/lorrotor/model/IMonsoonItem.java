package com.lorrotor.model;

/**
 * An entry of a slice's catalogue: a category or a component.
 */
public interface IMonsoonItem {

	/**
	 * @return the category holding this item, or the slice for a top level category
	 */
	Object getParent();
}
