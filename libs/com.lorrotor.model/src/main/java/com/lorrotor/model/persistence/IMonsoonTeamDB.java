package com.lorrotor.model.persistence;

import java.io.InputStream;
import java.util.List;

import com.lorrotor.model.ILorrotorProfile;

/**
 * The database of a team: it holds the team's profiles.
 */
public interface IMonsoonTeamDB {

	String getTeamID();

	/**
	 * @return the profile with this id
	 * @throws MonsoonException if the database does not hold it or can not be read
	 */
	ILorrotorProfile getProfile(String id) throws MonsoonException;

	/**
	 * @return every profile of the team
	 */
	List<ILorrotorProfile> getTeamProfiles();

	/**
	 * @param withoutRevision leave out the server's revision, so the text only changes when the
	 *            document's content does
	 * @return the document's JSON text
	 */
	InputStream readDocument(String id, boolean withoutRevision) throws MonsoonException;
}
