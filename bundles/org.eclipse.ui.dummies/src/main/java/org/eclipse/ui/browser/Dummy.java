/*
 * Declares an empty public class, giving the browser package one compiled type.
 */
package org.eclipse.ui.browser;

@SuppressWarnings("all")
public class Dummy {
	
}
