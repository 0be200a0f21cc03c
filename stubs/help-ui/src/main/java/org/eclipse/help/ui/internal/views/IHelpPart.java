package org.eclipse.help.ui.internal.views;

/**
 * Stand-in: the type of the parts of the help tray, which the cheat sheets' help part implements.
 */
public interface IHelpPart {
}
