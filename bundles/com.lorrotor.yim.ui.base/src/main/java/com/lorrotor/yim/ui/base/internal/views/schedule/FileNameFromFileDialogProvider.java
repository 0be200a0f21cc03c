package com.lorrotor.yim.ui.base.internal.views.schedule;

import org.eclipse.swt.widgets.Shell;

/**
 * Implemented by helper objects to usually letting
 * the user define a file name. Use of the file name is up
 * to the client code.
 */
public interface FileNameFromFileDialogProvider {

    /**
     * Allows to provide a file name from the file system.
     *
     * @return a file name or {@code null} if none was chosen
     */
    String getFileName(final Shell shell);
}
