package com.lorrotor.yim.core.util;

import com.lorrotor.model.ILorrotorProfile;

import java.net.URI;
import java.net.URISyntaxException;

public class Lorrotor6Utils {

	public static final String LORROTOR_TOP_LEVEL_IU = "com.lorrotor.custom.product.iu";

	public static final String LORROTOR_6_MODE = "lorrotor6";
	public static final String LORROTOR_5_MODE = "lorrotor5";
	public static final String PROP_LORROTOR_MODE = "lorrotor.mode";

	/**
	 * Use this method to determine whether to use Lorrotor 6 profile.
	 *
	 * Rules are (in order):
	 *
	 *  1.  If profile id is 00000000, then it is Lorrotor 5.
	 *  2.  If system property "lorrotor.mode" is set to "lorrotor6" (ignoring case),
	 *      then it is Lorrotor 6; if it is set to "lorrotor5", then it is Lorrotor 5.
	 *  3.  Otherwise, it is Lorrotor 6 if the team id is given and is not
	 *      "userdata", and Lorrotor 5 otherwise.
	 *   
	 * @param profileID profile id
	 * @param teamID team id
	 * @return true if Lorrotor 6, else false
	 */
	public static boolean useLorrotor6(String profileID, String teamID) {
		String property = System.getProperty(PROP_LORROTOR_MODE);

		// Always, always use Lorrotor 5 for default profile id.
		if(profileID != null && profileID.equals("00000000")) {
			return false;
		}
		
		// Any property value other than the two modes falls through to the team rule.
		if(property != null && property.equalsIgnoreCase(LORROTOR_6_MODE)) {
			return true;
		}
		if(property != null && property.equalsIgnoreCase(LORROTOR_5_MODE)) {
			return false;
		}

		// The "userdata" check is case-sensitive, unlike the mode property.
		if (teamID != null && !teamID.equals("userdata")) {
			return true;
		}

		return false;		
	}


	/**
	 * Needs the LORROTOR_MONSOON_SERVER property and a team to be set. With host "h" and team "T",
	 * this gives "h/team/T/profile/<id>", while the userdata team gives "h/userdata/profile/<id>".
	 * An unparsable URI yields null.
	 */
	public static URI getRepository(ILorrotorProfile lorrotorProfile) {
		String monsoonHost = System.getProperty("LORROTOR_MONSOON_SERVER");
		String teamID = lorrotorProfile.getTeam();
		String profileID = lorrotorProfile.getId();

		URI uri = null;
		
		try {
			// Adds a slash only when one is missing, so "h" and "h/" build the same URI.
			if(!monsoonHost.endsWith("/")) {
				monsoonHost += "/";
			}
			
			if(teamID.equals("userdata")) {
			    	uri = new URI(monsoonHost + teamID + "/profile/" + profileID);
			} else {
			    	uri = new URI(monsoonHost + "team/"+teamID + "/profile/" + profileID);
			}
		} catch(URISyntaxException e) {
			e.printStackTrace();
		}

		return uri;
	}
}
