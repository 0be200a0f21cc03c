/*
 * Service factory whose implementation opens an SWT save dialog, filtered to "*.lorrotor", with a
 * suggested profile file name. It returns the path the user picked.
 */
package com.lorrotor.yim.ui.rcp.internal;

import com.lorrotor.yim.core.services.IServiceFactory;
import com.lorrotor.yim.ui.base.internal.views.schedule.FileNameFromFileDialogProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileNameFromFileDialogProviderImpl implements IServiceFactory {

  /* (non-Javadoc)
   * @see com.lorrotor.yim.core.services.IServiceFactory#getImplementation()
   */
  public Object getImplementation() {
    // Each call to getImplementation creates a new provider.
    return new FileNameFromFileDialogProvider() {
      @Override
      public String getFileName(Shell shell) {
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFilterExtensions(new String[] {"*.lorrotor"});
        // The millisecond timestamp makes each suggested name distinct, e.g.
        // profile1700000000000.lorrotor.
        dialog.setFileName("profile"+System.currentTimeMillis()+".lorrotor");
        // Returns the chosen path, or null if the user cancels.
        return dialog.open();
      }
    };
  }

}
