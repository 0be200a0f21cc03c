package com.lorrotor.model.persistence;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.IMonsoonCategory;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ISliceReference;
import com.lorrotor.model.ITeam;
import com.lorrotor.model.Place;
import com.lorrotor.model.User;
import com.lorrotor.model.services.ILoginStatus;

/**
 * The client of the Monsoon server: configuration, users and login, teams and their profiles,
 * places with their slices and catalogues, search and presence.
 */
public interface IMonsoon {

	URI getMonsoonURI();

	/**
	 * @return true if the server answers
	 */
	boolean ping();

	/**
	 * @return true if a user is logged in
	 */
	boolean isAuthenticated();

	ILoginStatus login(LorrotorCredentials credentials);

	void logout();

	/**
	 * @return the logged in user, or null (also offline)
	 */
	User getUser();

	ILorrotorConfiguration getConfiguration() throws OfflineException;

	/**
	 * @return the page of the server's help for the given help context
	 */
	URI getHelpURI(String helpId) throws OfflineException;

	/**
	 * @param type a model type the document is read into ({@link ILorrotorProfile} or
	 *            {@link com.lorrotor.model.LorrotorProfile}), or {@link java.util.Map} for the
	 *            document itself
	 */
	<T> MonsoonResult<T> findDocument(Class<T> type, String id, MonsoonDatabase database) throws MonsoonException;

	IMonsoonTeamDB getTeamDB(String teamID) throws OfflineException;

	/**
	 * @return the teams the user is a member of
	 */
	List<ITeam> getTeams(User user);

	/**
	 * @return the team whose profiles everyone may see
	 */
	ITeam getPublicTeam();

	Collection<String> getTeamMembers(String teamID);

	/**
	 * @return the profiles of the team that the logged in user owns
	 */
	List<ILorrotorProfile> getMyProfiles(ITeam team);

	/**
	 * Stores a new profile in its team's database.
	 */
	void createProfile(ILorrotorProfile profile) throws MonsoonException;

	/**
	 * Replaces a profile in its team's database.
	 */
	void updateProfile(ILorrotorProfile profile) throws MonsoonException;

	void deleteProfile(ILorrotorProfile profile) throws MonsoonException;

	/**
	 * @return every place of the server
	 */
	Iterable<Place> getMyPlaces();

	/**
	 * @return the database that holds the places, their slices and catalogues
	 */
	MonsoonDatabase getDatabaseForPlace();

	/**
	 * @return the top level categories of the slice's catalogue
	 */
	Collection<IMonsoonCategory> getSliceCategories(ISlice slice);

	Set<ISliceReference> getSliceReferences(ISlice slice);

	/**
	 * @return the components of the slice with the given ids; an id that the slice's catalogue
	 *         does not hold gives a {@link com.lorrotor.model.LightweightComponent}
	 */
	Set<IMonsoonComponent> resolveSliceItems(ISlice slice, Collection<String> ids);

	SearchUtility getSearchUtility();

	/**
	 * @return the text of the server's answer to the POST, or an error message
	 */
	String doPost(URI uri, String body);

	/**
	 * @return a new unique id from the server
	 */
	String computeUUID();

	/**
	 * Tells the server that this client runs.
	 */
	void submitPresence(String id, boolean launcher, String timestamp, boolean startedByLauncher, boolean loggedIn, String sliceId, String version) throws IOException;
}
