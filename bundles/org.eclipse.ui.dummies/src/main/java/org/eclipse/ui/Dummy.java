/*
 * Declares an empty public class, giving the org.eclipse.ui package one compiled type.
 */
package org.eclipse.ui;

@SuppressWarnings("all")
public class Dummy {
	
}
