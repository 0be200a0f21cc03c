/*
 * Decides whether a login is required: a forced login in the configuration, which must not be
 * null, wins; otherwise it depends on the local profile's team and shared type.
 */
package com.lorrotor.yim.ui.rcp.internal.application;

import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.LocalProfile;
import com.lorrotor.model.LorrotorProfile;

public class NeedsLogin {
	public static boolean needsLogin(final ILorrotorConfiguration config, final ILocalProfile profile){
		if (config.getForceLogin()){
			return true;
		} else {
			if (profile == null){
				return false;
			}
			else if (profile instanceof LocalProfile && ((LocalProfile)profile).getSharedTeamIdForInternalMonsoon() != null
					&& !((LocalProfile)profile).getSharedTeamIdForInternalMonsoon().equals("userdata")) { //$NON-NLS-1$
				return true;
			}
			else if (profile.getShared() && profile.getLorrotorProfile() != null){

				// For a shared profile with a Lorrotor profile, OPEN means no login and PRIVATE
				// means login; any other type needs login only for a team ID other than
				// "userdata".
				if (profile.getLorrotorProfile().getType().equals(LorrotorProfile.Type.OPEN)){
					return false;
				} else if (profile.getLorrotorProfile().getType().equals(LorrotorProfile.Type.PRIVATE)){
					return true;
				}
				if (profile.getTeamID() != null && !profile.getTeamID().equals("userdata")){ //$NON-NLS-1$
					return true;
				} else {
					return false;
				}
		}
		else {
			return false;
		}
	}

	}
}
