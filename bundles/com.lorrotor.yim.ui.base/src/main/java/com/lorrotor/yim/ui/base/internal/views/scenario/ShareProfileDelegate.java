/*
 * Shares one profile: run takes a shell and a profile, builds a ShareProfile action from them and
 * runs it at once, with no checks of its own.
 */
package com.lorrotor.yim.ui.base.internal.views.scenario;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.ui.base.internal.actions.ShareProfile;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;

/**
 * Runs the share action for the selected profile.
 */
public class ShareProfileDelegate extends AbstractProfileActionDelegate implements IActionDelegate {

   @Override
   protected void run(Shell shell, ILorrotorProfile profile) {
      new ShareProfile(profile, shell).run();
   }
}
