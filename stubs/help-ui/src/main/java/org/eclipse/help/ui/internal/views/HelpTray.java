package org.eclipse.help.ui.internal.views;

import org.eclipse.jface.dialogs.DialogTray;

/**
 * Stand-in: the type of the help tray that the cheat sheets open beside a dialog. The help tray
 * is not there (the class cannot be created); cheat sheets show in their view.
 */
public abstract class HelpTray extends DialogTray {
}
