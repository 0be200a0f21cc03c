/*
 * Saves a link to an existing profile. run builds a local link profile from the origin profile's
 * team and id and stamps it with the current place and slice when a slice is selected. It then
 * hands the link to ProfileSaver with the encryption setting from the configuration. Any exception
 * along the way, including a failure to read the configuration, is shown in an error dialog on the
 * parent shell instead of propagating.
 */
package com.lorrotor.yim.ui.base.internal.actions;

import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.profile.LocalProfileFactory;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.util.PlatformUtil;
import com.lorrotor.yim.ui.base.savebuttons.ProfileSaver;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings( "restriction" )
public class SaveLinkAction extends Action {

  /**
   * Profile whose team and id the link refers to; this action does not change it.
   */
  private final ILorrotorProfile origin;
  private final Shell parentShell;
	
  public SaveLinkAction( final Shell parentShell, final ILorrotorProfile profile ) {
    this.parentShell = parentShell;
	origin = profile;
	// The id is the fully qualified class name, so every instance shares the same id.
	setId( getClass().getName() );
  }

  public void run(){
    IOperationManager ma = YimPlugin.getOperationManager();
    final IMonsoon monsoon = ma.getMonsoon();
    try{
      // Read before the link is created, so a failure to get the configuration stops the save
      // before any link exists.
      boolean encryptFiles = monsoon.getConfiguration().getEncryptFiles();
      ILocalProfile localData = LocalProfileFactory.createLink( origin.getTeam(),
			                                                    origin.getId(),
			                                                    monsoon,
			                                                    new NullProgressMonitor() );
      ILorrotorProfile data = localData.getLorrotorProfile();
      setSelectedPlaceAndSlice( data );
      ProfileSaver.get().saveLink( data, encryptFiles, parentShell );
    }catch( Exception exc ){
      IStatus status = new Status( IStatus.ERROR, YimPlugin.getPluginId(), 4, exc.getMessage(), exc );
      ErrorDialog.openError( parentShell, "Problem saving the profile", exc.getMessage(), status );
	  }
  }
  
  /**
   * Set the currently selected Place and Slice in the profile, if available.
   */
  private void setSelectedPlaceAndSlice( final ILorrotorProfile data ) {
    // Only the null check uses the platform's selected slice; the stored place and slice ids come
    // from the operation manager.
    IOperationManager oma = YimPlugin.getOperationManager();
    ISlice selectedSlice = PlatformUtil.getInstance().getSelectedSlice();
    if( selectedSlice != null ){
      data.setPlaceID( oma.getPlace() );
      data.setSliceID( oma.getSlice().getSliceID() );
    }
  }
}
