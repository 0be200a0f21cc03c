package com.lorrotor.model;

import java.util.Set;

/**
 * A category of a slice's catalogue, holding components and sub-categories.
 */
public interface IMonsoonCategory extends IMonsoonItem {

	String getDisplayName();

	Set<IMonsoonItem> getChildren();

	boolean hasChildren();
}
