/*
 * Talks to the CouchDB server through jcouchdb, with every jcouchdb request going through one
 * SerialServer whose calls take turns. It maps the server's JSON documents to users, teams,
 * profiles, places, slices and catalogue entries, and maps profiles back when writing them. Most
 * reads pass through get and getMap: a CouchDBException becomes an OfflineException, and a non-OK
 * answer becomes a MonsoonException carrying the server's reason. Many public methods log such
 * failures and return empty results. The login lives in the server's session, so isAuthenticated,
 * getUser and getMyProfiles each ask /_session again. The static serialize methods write profiles
 * as .lorrotor XML with JDOM.
 */
package com.lorrotor.model.persistence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.jcouchdb.db.Database;
import org.jcouchdb.db.Options;
import org.jcouchdb.db.Response;
import org.jcouchdb.db.ServerImpl;
import org.jcouchdb.document.ValueRow;
import org.jcouchdb.document.ViewResult;
import org.jcouchdb.exception.CouchDBException;
import org.jcouchdb.exception.NotFoundException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;
import org.svenson.JSON;
import org.svenson.JSONParser;

import com.lorrotor.model.ILocalProfile;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.model.IMonsoonCategory;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ISlice;
import com.lorrotor.model.ISliceReference;
import com.lorrotor.model.ITeam;
import com.lorrotor.model.LightweightComponent;
import com.lorrotor.model.LorrotorInstallable;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.model.LorrotorProfileConfiguration;
import com.lorrotor.model.MonsoonCategory;
import com.lorrotor.model.MonsoonComponent;
import com.lorrotor.model.Place;
import com.lorrotor.model.PlaceID;
import com.lorrotor.model.Slice;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.SliceSpecificSite;
import com.lorrotor.model.Team;
import com.lorrotor.model.User;
import com.lorrotor.model.services.ILoginStatus;

/**
 * The client of the Monsoon server, a CouchDB server, spoken to over CouchDB's HTTP protocol:
 * <ul>
 * <li>database <code>monsoon</code>: the document <code>configuration</code>;</li>
 * <li>the places database (<code>places</code> unless the configuration names another): a
 * document <code>place:&lt;id&gt;</code> per place with its slices, and for each slice its
 * catalogue as documents <code>category:&lt;slice&gt;:&lt;id&gt;</code> and
 * <code>component:&lt;slice&gt;:&lt;id&gt;</code>;</li>
 * <li>database <code>teams</code>: a document per team with its members, the public team marked
 * <code>public</code>;</li>
 * <li>a database per team, named by its id (<code>userdata</code> among them), holding the team's
 * profiles;</li>
 * <li><code>_users</code> and <code>_session</code>: CouchDB's own users and session login;</li>
 * <li><code>presence</code>: what the clients report.</li>
 * </ul>
 * The places read are kept in the cache folder, so a known place can be read while offline.
 */
public class Monsoon implements IMonsoon {

	/** The system property naming the server. */
	public static final String SERVER_PROPERTY = "LORROTOR_MONSOON_SERVER"; //$NON-NLS-1$

	/** The databases every Monsoon server has. */
	public enum StandardDB {
		/**
		 * Each constant builds its MonsoonDatabase once, when the enum is loaded, so
		 * getMonsoonDatabase hands every caller the same instance; CONFIGURATION names the
		 * database monsoon.
		 */
		USERDATA("userdata"), TEAMS("teams"), CONFIGURATION("monsoon"), PRESENCE("presence"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		private final MonsoonDatabase database;

		StandardDB(String name) {
			database = new MonsoonDatabase(name);
		}

		public MonsoonDatabase getMonsoonDatabase() {
			return database;
		}
	}

	private static final String PLACE_PREFIX = "place:"; //$NON-NLS-1$

	private final URI monsoonURI;
	/**
	 * May be null: then readPlace neither writes a copy nor has one to fall back on offline.
	 */
	private final File cache;
	/**
	 * Sent as User-Agent by doPost and stored as context in each presence document.
	 */
	private final String context;
	/**
	 * Every jcouchdb request of this client goes through this one server; logout clears its
	 * credentials.
	 */
	private final ServerImpl server;

	/**
	 * @param monsoonURI the server
	 * @param cache a folder for the places read, or null
	 * @param context which client talks to the server, sent as the user agent
	 */
	public Monsoon(URI monsoonURI, File cache, String context) {
		this.monsoonURI = monsoonURI;
		this.cache = cache;
		this.context = context;
		int port = monsoonURI.getPort() != -1 ? monsoonURI.getPort() : "https".equals(monsoonURI.getScheme()) ? 443 : 80; //$NON-NLS-1$
		// Any scheme other than https, a missing one included, opens a plain HTTP connection.
		this.server = new SerialServer(monsoonURI.getHost(), port, "https".equals(monsoonURI.getScheme())); //$NON-NLS-1$
	}

	/**
	 * jcouchdb's server sends every request with one HTTP context, which concurrent requests
	 * corrupt (the login at start-up and the initializers' jobs run at once): its requests take
	 * turns.
	 */
	private static class SerialServer extends ServerImpl {
		SerialServer(String host, int port, boolean https) {
			super(host, port, https);
		}

		/**
		 * Each override only adds synchronized, so calls on the same SerialServer wait for each
		 * other; the lock is released once the Response is returned, before callers read its
		 * content.
		 */
		@Override
		public synchronized Response get(String uri) {
			return super.get(uri);
		}

		@Override
		public synchronized Response put(String uri) {
			return super.put(uri);
		}

		@Override
		public synchronized Response put(String uri, String body) {
			return super.put(uri, body);
		}

		@Override
		public synchronized Response put(String uri, byte[] body, String contentType) {
			return super.put(uri, body, contentType);
		}

		@Override
		public synchronized Response put(String uri, InputStream body, String contentType, long length) {
			return super.put(uri, body, contentType, length);
		}

		@Override
		public synchronized Response post(String uri, String body) {
			return super.post(uri, body);
		}

		@Override
		public synchronized Response delete(String uri) {
			return super.delete(uri);
		}
	}

	/**
	 * @return which client this is: the product's id, or the application's
	 */
	public static String getMonsoonContext() {
		// Prefers the running product's id, then the eclipse.application system property, and only
		// then the fixed name lorrotor.
		if (Platform.getProduct() != null) return Platform.getProduct().getId();
		String application = System.getProperty("eclipse.application"); //$NON-NLS-1$
		return application != null ? application : "lorrotor"; //$NON-NLS-1$
	}

	/**
	 * @return the server named by the system property {@value #SERVER_PROPERTY}, or null
	 */
	public static URI getMonsoonURIFromSystemProperty() {
		String value = System.getProperty(SERVER_PROPERTY);
		return value == null || value.trim().length() == 0 ? null : URI.create(value.trim());
	}

	@Override
	public URI getMonsoonURI() {
		return monsoonURI;
	}

	/**
	 * @return the context this client reports to the server
	 */
	public String getContext() {
		return context;
	}

	// --- HTTP

	private Response get(String path) throws OfflineException {
		try {
			// Only a CouchDBException thrown by the request counts as offline; a response with an
			// error status is returned as it is, for the caller to check.
			return server.get(path);
		} catch (CouchDBException e) {
			throw new OfflineException(e);
		}
	}

	private Map<?, ?> getMap(String path) throws MonsoonException {
		Response response = get(path);
		try {
			// Non-OK answers, 404 included, fail with the server's reason; findDocument reads its
			// response itself because it must tell 404 apart.
			if (!response.isOk()) {
				throw new MonsoonException(message(response));
			}
			return response.getContentAsMap();
		} finally {
			// Runs on every path, after the content has been read, so the response is released
			// even when the status or the JSON fails.
			response.destroy();
		}
	}

	/**
	 * Fails with the server's reason unless the write's response is OK, and releases it.
	 */
	private static void checkWritten(Response response) throws MonsoonException {
		try {
			if (!response.isOk()) throw new MonsoonException(message(response));
		} finally {
			response.destroy();
		}
	}

	private static String message(Response response) {
		try {
			// CouchDB error bodies are JSON objects with error and reason fields; reason is
			// preferred, and with neither field present the text is "null".
			Map<?, ?> content = response.getContentAsMap();
			Object reason = content.get("reason"); //$NON-NLS-1$
			return reason != null ? reason.toString() : String.valueOf(content.get("error")); //$NON-NLS-1$
		} catch (RuntimeException e) {
			// A body that can not be read as a map is reported by its status alone, e.g. "HTTP
			// 502".
			return "HTTP " + response.getCode(); //$NON-NLS-1$
		}
	}

	private static String encode(String value) {
		try {
			// URLEncoder encodes for HTML forms and turns spaces into +, which a URL path would
			// take as a literal plus; replacing it gives %20, so "my team" becomes my%20team, and
			// a colon becomes %3A.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (IOException e) {
			// UTF-8 is a charset every Java platform supports, so this catch only satisfies the
			// checked exception.
			throw new IllegalStateException(e);
		}
	}

	private Database database(String name) {
		// A fresh Database wrapper per call, each using the shared SerialServer and its lock.
		return new Database(server, name);
	}

	@Override
	public boolean ping() {
		try {
			// Asks for the server root; any runtime failure, not only a CouchDBException, counts
			// as unreachable.
			Response response = server.get("/"); //$NON-NLS-1$
			boolean result = response.isOk();
			response.destroy();
			return result;
		} catch (RuntimeException e) {
			return false;
		}
	}

	// --- users

	private String sessionUser() throws MonsoonException {
		// CouchDB answers /_session without a login too, with userCtx.name null, so null here
		// means no one is logged in rather than a failure; a missing userCtx also gives null.
		Map<?, ?> userCtx = (Map<?, ?>) getMap("/_session").get("userCtx"); //$NON-NLS-1$ //$NON-NLS-2$
		Object name = userCtx == null ? null : userCtx.get("name"); //$NON-NLS-1$
		return name == null ? null : name.toString();
	}

	@Override
	public boolean isAuthenticated() {
		try {
			// Offline and error answers both count as not authenticated, so false does not tell
			// the two apart.
			return sessionUser() != null;
		} catch (MonsoonException e) {
			return false;
		}
	}

	@Override
	public ILoginStatus login(LorrotorCredentials credentials) {
		// The credentials go as a JSON object with name and password, the form CouchDB's /_session
		// expects.
		Map<String, String> body = new HashMap<String, String>();
		body.put("name", credentials.getUserId()); //$NON-NLS-1$
		body.put("password", credentials.getPassword()); //$NON-NLS-1$
		try {
			Response response = server.post("/_session", JSON.defaultJSON().forValue(body)); //$NON-NLS-1$
			try {
				if (response.isOk()) {
					// Only the status is checked; the success message is built from the
					// credentials, not from the answer.
					return new LoginStatus(true, "Logged in as " + credentials.getUserId()); //$NON-NLS-1$
				}
				return new LoginStatus(false, message(response));
			} finally {
				response.destroy();
			}
		} catch (CouchDBException e) {
			// An unreachable server gives a failed status instead of an exception, so callers only
			// need to look at loginSucceeded.
			return new LoginStatus(false, "The Lorrotor server can not be reached."); //$NON-NLS-1$
		}
	}

	@Override
	public void logout() {
		try {
			// Ends the session on the server; a failure is only logged, and the local credentials
			// are reset either way.
			server.delete("/_session").destroy(); //$NON-NLS-1$
		} catch (CouchDBException e) {
			log("Could not log out", e); //$NON-NLS-1$
		}
		// a new HTTP client, without the session cookie, serves the next request
		server.setCredentials(null, null);
	}

	@Override
	public User getUser() {
		try {
			String name = sessionUser();
			if (name == null) return null;
			// CouchDB keeps each user as document org.couchdb.user:<name> in _users; the whole id
			// is encoded, so user bob is read from /_users/org.couchdb.user%3Abob.
			Map<?, ?> doc = getMap("/_users/" + encode("org.couchdb.user:" + name)); //$NON-NLS-1$ //$NON-NLS-2$
			Object type = doc.get("accountType"); //$NON-NLS-1$
			// A user document without accountType counts as OPEN; any other value must name a Type
			// constant, since valueOf throws IllegalArgumentException otherwise and only
			// MonsoonException is caught below.
			return new User(name, type == null ? LorrotorProfile.Type.OPEN : LorrotorProfile.Type.valueOf(type.toString()));
		} catch (MonsoonException e) {
			log("Could not read the user", e); //$NON-NLS-1$
			// Offline or an unreadable user document gives null, the same as having no session.
			return null;
		}
	}

	// --- configuration

	@Override
	public ILorrotorConfiguration getConfiguration() throws OfflineException {
		return configuration();
	}

	private MonsoonConfiguration configuration() throws OfflineException {
		try {
			// Read from the server on each call, with no caching, so every caller of configuration
			// costs a request.
			return new MonsoonConfiguration(getMap("/" + StandardDB.CONFIGURATION.getMonsoonDatabase().getName() + "/configuration"), monsoonURI); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (OfflineException e) {
			// An OfflineException passes on unchanged; any other MonsoonException, such as a
			// missing configuration document, is turned into an OfflineException as well, so
			// callers see one kind of failure.
			throw e;
		} catch (MonsoonException e) {
			throw new OfflineException(e);
		}
	}

	@Override
	public URI getHelpURI(String helpId) throws OfflineException {
		return monsoonURI.resolve(configuration().getHelpTemplate().replace("*id*", encode(helpId))); //$NON-NLS-1$
	}

	// --- documents

	@Override
	@SuppressWarnings("unchecked")
	public <T> MonsoonResult<T> findDocument(Class<T> type, String id, MonsoonDatabase db) throws MonsoonException {
		// The id is encoded, so an id holding a slash still names a single document.
		Response response = get("/" + db.getName() + "/" + encode(id)); //$NON-NLS-1$ //$NON-NLS-2$
		Map<?, ?> doc;
		try {
			// A missing document is a normal outcome, an empty result whose found() is false, not
			// an exception.
			if (response.getCode() == 404) {
				return new MonsoonResult<T>(null);
			}
			if (!response.isOk()) {
				throw new MonsoonException(message(response));
			}
			doc = response.getContentAsMap();
		} finally {
			response.destroy();
		}
		// The type chooses the decoding: ILorrotorProfile, LorrotorProfile and Object all accept a
		// LorrotorProfile and get one built with the database name as team; any other type gets
		// the raw map, so only Map fits there and other types fail the cast with
		// ClassCastException.
		if (type.isAssignableFrom(LorrotorProfile.class)) {
			return new MonsoonResult<T>((T) toProfile(doc, db.getName()));
		}
		return new MonsoonResult<T>(type.cast(doc));
	}

	// --- teams and profiles

	@Override
	public IMonsoonTeamDB getTeamDB(final String teamID) throws OfflineException {
		// Reachability is checked only here; the returned object asks the server on each call and
		// can still fail later.
		if (!ping()) throw new OfflineException();
		return new IMonsoonTeamDB() {

			@Override
			public String getTeamID() {
				return teamID;
			}

			@Override
			public ILorrotorProfile getProfile(String id) throws MonsoonException {
				// Reads the profile from the database named by the team id, and turns a missing
				// document into an exception.
				MonsoonResult<ILorrotorProfile> result = findDocument(ILorrotorProfile.class, id, new MonsoonDatabase(teamID));
				if (!result.found()) throw new MonsoonException("No profile " + id + " in team " + teamID); //$NON-NLS-1$ //$NON-NLS-2$
				return result.getResult();
			}

			@Override
			public List<ILorrotorProfile> getTeamProfiles() {
				// No owner filter; a failure to read is logged and gives an empty list.
				return profiles(teamID, null);
			}

			@Override
			public InputStream readDocument(String id, boolean withoutRevision) throws MonsoonException {
				// Copied into a modifiable map so that _rev can be removed without touching the
				// parsed response.
				Map<Object, Object> doc = new LinkedHashMap<Object, Object>(getMap("/" + teamID + "/" + encode(id))); //$NON-NLS-1$ //$NON-NLS-2$
				if (withoutRevision) doc.remove("_rev"); //$NON-NLS-1$
				// Serialized again with svenson, so the stream holds freshly written JSON in
				// UTF-8, not the server's own bytes.
				return new ByteArrayInputStream(JSON.defaultJSON().forValue(doc).getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	/**
	 * @return the profiles in the team's database, only those of the owner if one is given
	 */
	private List<ILorrotorProfile> profiles(String teamID, String owner) {
		List<ILorrotorProfile> result = new ArrayList<ILorrotorProfile>();
		try {
			for (Map<?, ?> doc : allDocuments(teamID, null)) {
				if ("profile".equals(doc.get("type")) && (owner == null || owner.equals(doc.get("owner")))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					result.add(toProfile(doc, teamID));
				}
			}
		} catch (MonsoonException e) {
			// allDocuments fails before anything is added, so a read failure leaves the list
			// empty.
			log("Could not read the profiles of team " + teamID, e); //$NON-NLS-1$
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	private List<Map<?, ?>> allDocuments(String db, String prefix) throws MonsoonException {
		// include_docs makes each row of _all_docs carry the whole document, which saves a request
		// per document.
		Options options = new Options().includeDocs(true);
		if (prefix != null) {
			options.startKey(prefix).endKey(prefix + "\ufff0"); //$NON-NLS-1$
		}
		List<Map<?, ?>> result = new ArrayList<Map<?, ?>>();
		try {
			ViewResult<Map> rows = database(db).listDocuments(options, null);
			for (ValueRow<Map> each : rows.getRows()) {
				Object doc = each.getProperty("doc"); //$NON-NLS-1$
				// Rows without a document object are skipped, as are design documents, which hold
				// views rather than data.
				if (doc instanceof Map && !each.getId().startsWith("_design/")) result.add((Map<?, ?>) doc); //$NON-NLS-1$
			}
		} catch (NotFoundException e) {
			throw new MonsoonException(e.getMessage(), e);
		} catch (CouchDBException e) {
			throw new OfflineException(e);
		}
		return result;
	}

	private List<Map<?, ?>> teamDocuments() throws MonsoonException {
		return allDocuments(StandardDB.TEAMS.getMonsoonDatabase().getName(), null);
	}

	private static Team toTeam(Map<?, ?> doc) {
		// _id is the team id; a limit that is absent or not a number becomes 0.
		return new Team(String.valueOf(doc.get("_id")), (String) doc.get("name"), (String) doc.get("email"), number(doc.get("maxMembers")), number(doc.get("maxProfiles"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	private static int number(Object value) {
		// Numbers of any kind are truncated to int, so 5.0 gives 5; anything else, null included,
		// gives 0.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	@Override
	public List<ITeam> getTeams(User user) {
		List<ITeam> result = new ArrayList<ITeam>();
		try {
			for (Map<?, ?> each : teamDocuments()) {
				Object members = each.get("members"); //$NON-NLS-1$
				// A null user or a team without a members list matches nothing; membership means a
				// list element equals the user id.
				if (user != null && members instanceof List && ((List<?>) members).contains(user.getUserId())) {
					result.add(toTeam(each));
				}
			}
		} catch (MonsoonException e) {
			log("Could not read the teams", e); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public ITeam getPublicTeam() {
		try {
			for (Map<?, ?> each : teamDocuments()) {
				// Only the boolean true marks the public team, not the string "true" that flag
				// accepts for profiles; the first match in id order wins, and no match gives null.
				if (Boolean.TRUE.equals(each.get("public"))) return toTeam(each); //$NON-NLS-1$
			}
		} catch (MonsoonException e) {
			log("Could not read the teams", e); //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public Collection<String> getTeamMembers(String teamID) {
		List<String> result = new ArrayList<String>();
		try {
			// Reads the team's own document from teams rather than listing every team; each member
			// becomes text through String.valueOf.
			Object members = getMap("/" + StandardDB.TEAMS.getMonsoonDatabase().getName() + "/" + encode(teamID)).get("members"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (members instanceof List) {
				for (Object each : (List<?>) members) {
					result.add(String.valueOf(each));
				}
			}
		} catch (MonsoonException e) {
			log("Could not read the members of team " + teamID, e); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public List<ILorrotorProfile> getMyProfiles(ITeam team) {
		try {
			String user = sessionUser();
			// Without a session the list is empty; otherwise it holds only the team's profiles
			// owned by the session's user name.
			return user == null ? new ArrayList<ILorrotorProfile>() : profiles(team.getTeamID(), user);
		} catch (MonsoonException e) {
			log("Could not read the user", e); //$NON-NLS-1$
			return new ArrayList<ILorrotorProfile>();
		}
	}

	@Override
	public void createProfile(ILorrotorProfile profile) throws MonsoonException {
		// No _rev is sent, so CouchDB refuses an id that already exists with a conflict, which
		// checkWritten turns into a MonsoonException.
		store(profile, null);
	}

	@Override
	public void updateProfile(ILorrotorProfile profile) throws MonsoonException {
		Map<?, ?> existing = getMap("/" + profile.getTeam() + "/" + encode(profile.getId())); //$NON-NLS-1$ //$NON-NLS-2$
		store(profile, (String) existing.get("_rev")); //$NON-NLS-1$
	}

	private void store(ILorrotorProfile profile, String revision) throws MonsoonException {
		Map<String, Object> doc = toDocument(profile);
		// CouchDB needs the current revision to replace a document; createProfile passes null.
		if (revision != null) doc.put("_rev", revision); //$NON-NLS-1$
		Response response;
		try {
			// The database is the profile's team and the document id is the profile's id, the same
			// path updateProfile and deleteProfile use.
			response = server.put("/" + profile.getTeam() + "/" + encode(profile.getId()), JSON.defaultJSON().forValue(doc)); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (CouchDBException e) {
			throw new OfflineException(e);
		}
		checkWritten(response);
	}

	@Override
	public void deleteProfile(ILorrotorProfile profile) throws MonsoonException {
		String path = "/" + profile.getTeam() + "/" + encode(profile.getId()); //$NON-NLS-1$ //$NON-NLS-2$
		// CouchDB deletes only with the current revision, so it is read first; a missing document
		// fails here, before the delete is sent.
		Object revision = getMap(path).get("_rev"); //$NON-NLS-1$
		Response response;
		try {
			response = server.delete(path + "?rev=" + encode(String.valueOf(revision))); //$NON-NLS-1$
		} catch (CouchDBException e) {
			throw new OfflineException(e);
		}
		checkWritten(response);
	}

	// --- places and slices

	@Override
	public MonsoonDatabase getDatabaseForPlace() {
		try {
			// The configuration may name another database; offline this falls back to places, so
			// offline callers still get a name.
			return new MonsoonDatabase(configuration().getPlacesDatabase());
		} catch (OfflineException e) {
			return new MonsoonDatabase("places"); //$NON-NLS-1$
		}
	}

	/**
	 * Reads the place, or its copy in the cache while offline.
	 */
	Place readPlace(PlaceID placeID) throws IOException {
		// Resolved before the read that may fail; offline it is places.
		String database = getDatabaseForPlace().getName();
		// A place main is cached as places/main.json under the cache folder.
		File cached = cache == null ? null : new File(cache, "places/" + placeID.getID() + ".json"); //$NON-NLS-1$ //$NON-NLS-2$
		Map<?, ?> doc;
		try {
			MonsoonResult<Map> result = findDocument(Map.class, PLACE_PREFIX + placeID.getID(), new MonsoonDatabase(database));
			// A place the server does not know fails without looking at the cache; only being
			// offline falls back to it.
			if (!result.found()) throw new IOException("No place " + placeID); //$NON-NLS-1$
			doc = result.getResult();
			// Each successful read overwrites the copy, so it holds the last version seen; a
			// failure to write it makes the read fail.
			if (cached != null) {
				cached.getParentFile().mkdirs();
				Files.write(cached.toPath(), JSON.defaultJSON().forValue(doc).getBytes(StandardCharsets.UTF_8));
			}
		} catch (OfflineException e) {
			// With no copy, the OfflineException goes on to the caller.
			if (cached == null || !cached.isFile()) throw e;
			doc = JSONParser.defaultJSONParser().parse(Map.class, new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
		}
		return toPlace(doc);
	}

	private static Place toPlace(Map<?, ?> doc) {
		Place result = new Place();
		// The place id is the document id minus its prefix: place:main gives main.
		PlaceID placeID = new PlaceID(String.valueOf(doc.get("_id")).substring(PLACE_PREFIX.length())); //$NON-NLS-1$
		result.setPlaceID(placeID);
		result.setName((String) doc.get("name")); //$NON-NLS-1$
		Object slices = doc.get("slices"); //$NON-NLS-1$
		if (slices instanceof List) {
			for (Object each : (List<?>) slices) {
				Map<?, ?> slice = (Map<?, ?>) each;
				Object stage = slice.get("stage"); //$NON-NLS-1$
				Object format = slice.get("format"); //$NON-NLS-1$
				// Stage defaults to STABLE and format to MULTI; a given value must name an enum
				// constant.
				Slice s = new Slice(placeID, new SliceID((String) slice.get("id")), stage == null ? ISlice.Stage.STABLE : ISlice.Stage.valueOf(stage.toString()), //$NON-NLS-1$
						format == null ? ISlice.Format.MULTI : ISlice.Format.valueOf(format.toString()));
				Object references = slice.get("references"); //$NON-NLS-1$
				if (references instanceof List) {
					for (Object ref : (List<?>) references) {
						Map<?, ?> r = (Map<?, ?>) ref;
						// A reference names a place and a slice only, with an empty site.
						s.addReference(new SliceSpecificSite(new PlaceID((String) r.get("place")), new SliceID((String) r.get("slice")), "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				// Slices keep the order of the document's list.
				result.add(s);
			}
		}
		return result;
	}

	@Override
	public Iterable<Place> getMyPlaces() {
		List<Place> result = new ArrayList<Place>();
		try {
			// Every place document in the places database, with no filtering by user; a failure is
			// logged and gives an empty list.
			for (Map<?, ?> each : allDocuments(getDatabaseForPlace().getName(), PLACE_PREFIX)) {
				result.add(toPlace(each));
			}
		} catch (MonsoonException e) {
			log("Could not read the places", e); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public Set<ISliceReference> getSliceReferences(ISlice slice) {
		// No request is made: the references were read with the place.
		return slice.getReferences();
	}

	@Override
	public Collection<IMonsoonCategory> getSliceCategories(ISlice slice) {
		Map<String, MonsoonCategory> categories = new LinkedHashMap<String, MonsoonCategory>();
		String places = getDatabaseForPlace().getName();
		List<Map<?, ?>> docs;
		try {
			// Ids of the form category:<slice>:<id> select only this slice's categories; on
			// failure an empty list is returned and the components are not read.
			docs = allDocuments(places, "category:" + slice.getSliceID().getID() + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (MonsoonException e) {
			log("Could not read the catalogue of slice " + slice, e); //$NON-NLS-1$
			return Collections.emptyList();
		}
		List<IMonsoonCategory> result = new ArrayList<IMonsoonCategory>();
		// parents come first when they are created on demand
		Map<String, Map<?, ?>> byId = new LinkedHashMap<String, Map<?, ?>>();
		for (Map<?, ?> each : docs) {
			// Keyed by the document's id field, not _id; when two documents share an id, the later
			// one is kept.
			byId.put((String) each.get("id"), each); //$NON-NLS-1$
		}
		for (String id : byId.keySet()) {
			// A category whose parent is not built yet builds that parent first: with A, B under
			// A, and C under an unknown X, read in the order B, A, C, the top level is [A, C] and
			// A holds B.
			category(id, byId, categories, slice, result);
		}
		for (IMonsoonComponent each : components(places, slice, null)) {
			// A component's parent still holds its category id; a component whose category is not
			// in this catalogue stays out of the tree.
			MonsoonCategory parent = categories.get(((MonsoonComponent) each).getParent());
			if (parent != null) {
				((MonsoonComponent) each).setParent(parent);
				parent.getChildren().add(each);
			}
		}
		return result;
	}

	private MonsoonCategory category(String id, Map<String, Map<?, ?>> byId, Map<String, MonsoonCategory> categories, ISlice slice, List<IMonsoonCategory> topLevel) {
		// Each category is built once and found here again, so a parent shared by several children
		// is not duplicated.
		MonsoonCategory result = categories.get(id);
		if (result == null) {
			Map<?, ?> doc = byId.get(id);
			String parentId = (String) doc.get("parent"); //$NON-NLS-1$
			// A parent id that names no category of this slice makes the category top level.
			MonsoonCategory parent = parentId == null || !byId.containsKey(parentId) ? null : category(parentId, byId, categories, slice, topLevel);
			// A top-level category has the slice as its parent.
			result = new MonsoonCategory(id, (String) doc.get("name"), parent == null ? slice : parent); //$NON-NLS-1$
			categories.put(id, result);
			if (parent == null) {
				topLevel.add(result);
			} else {
				parent.getChildren().add(result);
			}
		}
		return result;
	}

	/**
	 * @return the slice's components in the places database, those with the given ids if ids are
	 *         given; a component's parent is its category's id until it is placed in the tree
	 */
	private List<IMonsoonComponent> components(String places, ISlice slice, Collection<String> ids) {
		List<IMonsoonComponent> result = new ArrayList<IMonsoonComponent>();
		List<Map<?, ?>> docs;
		try {
			// Every component of the slice is fetched, and ids filters them afterwards, in the
			// client.
			docs = allDocuments(places, "component:" + slice.getSliceID().getID() + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (MonsoonException e) {
			log("Could not read the catalogue of slice " + slice, e); //$NON-NLS-1$
			return result;
		}
		for (Map<?, ?> doc : docs) {
			String id = (String) doc.get("id"); //$NON-NLS-1$
			// ids is matched against the document's id field; a null ids keeps every component.
			if (ids != null && !ids.contains(id)) continue;
			Object version = doc.get("version"); //$NON-NLS-1$
			// version is parsed as an OSGi version, so 1.2 reads as 1.2.0 and a malformed value
			// throws IllegalArgumentException; a missing version gives null and a missing
			// popularity gives 0.
			MonsoonComponent component = new MonsoonComponent(id, (String) doc.get("name"), version == null ? null : Version.parseVersion(version.toString()), //$NON-NLS-1$
					doc.get("popularity") instanceof Number ? ((Number) doc.get("popularity")).longValue() : 0, slice); //$NON-NLS-1$ //$NON-NLS-2$
			// The raw category id is stored as parent, for getSliceCategories to replace with the
			// category object.
			component.setParent(doc.get("category")); //$NON-NLS-1$
			Object sites = doc.get("sites"); //$NON-NLS-1$
			if (sites instanceof List) {
				for (Object site : (List<?>) sites) {
					// Each site is tied to the slice's place and slice id.
					component.getSites().add(new SliceSpecificSite(slice.getPlaceId(), slice.getSliceID(), String.valueOf(site)));
				}
			}
			result.add(component);
		}
		return result;
	}

	@Override
	public Set<IMonsoonComponent> resolveSliceItems(ISlice slice, Collection<String> ids) {
		Set<IMonsoonComponent> result = new LinkedHashSet<IMonsoonComponent>();
		Set<String> found = new LinkedHashSet<String>();
		for (IMonsoonComponent each : components(getDatabaseForPlace().getName(), slice, ids)) {
			((MonsoonComponent) each).setParent(null);
			result.add(each);
			found.add(each.getId());
		}
		// Ids the catalogue does not hold become LightweightComponents after the found ones: ids
		// [a, b, c] with only b known give b, then lightweight a and c.
		for (String each : ids) {
			if (!found.contains(each)) result.add(new LightweightComponent(each, slice));
		}
		return result;
	}

	// --- search, ids, presence

	@Override
	public SearchUtility getSearchUtility() {
		// A new SearchUtility on each call; nothing is kept in this client.
		return new SearchUtility();
	}

	@Override
	public String doPost(URI uri, String body) {
		HttpURLConnection connection = null;
		try {
			// Goes through java.net directly, not the jcouchdb server, so it does not wait on
			// SerialServer's lock.
			connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			connection.setRequestMethod("POST"); //$NON-NLS-1$
			connection.setRequestProperty("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
			connection.setRequestProperty("User-Agent", context); //$NON-NLS-1$
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Below 400 the body is the result; from 400 on it is the error body, which may be
			// absent and then reads as empty.
			boolean ok = connection.getResponseCode() < 400;
			String result;
			try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
				result = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8); //$NON-NLS-1$
			}
			// A failure keeps its status and body in the text, e.g. "Search failed: 500 " followed
			// by the body, so callers always get a string.
			return ok ? result : "Search failed: " + connection.getResponseCode() + " " + result; //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			// A connection failure returns a message instead of throwing, so by type alone callers
			// can not tell it from an answer.
			return "The Lorrotor server can not be reached: " + e.getMessage(); //$NON-NLS-1$
		} finally {
			// Releases the connection on every path, success or failure.
			if (connection != null) connection.disconnect();
		}
	}

	@Override
	public String computeUUID() {
		// Asks CouchDB's _uuids for a single id; a CouchDBException is not turned into an
		// OfflineException here.
		return server.getUUIDs(1).get(0);
	}

	@Override
	public void submitPresence(String id, boolean launcher, String timestamp, boolean startedByLauncher, boolean loggedIn, String sliceId, String version) throws IOException {
		// Kept in insertion order so the JSON lists the fields as written; context is this
		// client's own, not a parameter.
		Map<String, Object> doc = new LinkedHashMap<String, Object>();
		doc.put("machine", id); //$NON-NLS-1$
		doc.put("launcher", launcher); //$NON-NLS-1$
		doc.put("timestamp", timestamp); //$NON-NLS-1$
		doc.put("startedByLauncher", startedByLauncher); //$NON-NLS-1$
		doc.put("loggedIn", loggedIn); //$NON-NLS-1$
		doc.put("slice", sliceId); //$NON-NLS-1$
		doc.put("version", version); //$NON-NLS-1$
		doc.put("context", context); //$NON-NLS-1$
		Response response;
		try {
			// A POST to the database itself creates a new document with an id the server picks, so
			// each report adds one document.
			response = server.post("/" + StandardDB.PRESENCE.getMonsoonDatabase().getName(), JSON.defaultJSON().forValue(doc)); //$NON-NLS-1$
		} catch (CouchDBException e) {
			throw new OfflineException(e);
		}
		checkWritten(response);
	}

	// --- profiles as documents

	private static String text(Object value) {
		// Any value becomes its text; null stays null.
		return value == null ? null : value.toString();
	}

	private static boolean flag(Object value) {
		// Accepts the boolean true or exactly the string true; "TRUE", null and anything else give
		// false.
		return Boolean.TRUE.equals(value) || "true".equals(value); //$NON-NLS-1$
	}

	private static LorrotorProfile toProfile(Map<?, ?> doc, String team) {
		LorrotorProfile result = new LorrotorProfile(text(doc.get("_id"))); //$NON-NLS-1$
		// The team is the database the document was read from, not a field of the document.
		result.setTeam(team);
		result.setName(text(doc.get("name"))); //$NON-NLS-1$
		result.setDescription(text(doc.get("description"))); //$NON-NLS-1$
		result.setFolder(text(doc.get("folder"))); //$NON-NLS-1$
		result.setOwner(text(doc.get("owner"))); //$NON-NLS-1$
		// revision is the profile's own field, not CouchDB's _rev, which this conversion does not
		// read.
		result.setRevision(text(doc.get("revision"))); //$NON-NLS-1$
		// Optional enum fields are set only when present, and a present value must name a
		// constant.
		if (doc.get("profileType") != null) result.setType(LorrotorProfile.Type.valueOf(text(doc.get("profileType")))); //$NON-NLS-1$ //$NON-NLS-2$
		// The slice id is always set, holding null text when the field is missing.
		result.setSliceID(new SliceID(text(doc.get("sliceID")))); //$NON-NLS-1$
		if (doc.get("placeID") != null) result.setPlaceID(new PlaceID(text(doc.get("placeID")))); //$NON-NLS-1$ //$NON-NLS-2$
		if (doc.get("updateStrategy") != null) result.setUpdateStrategy(LorrotorProfile.UpdateStrategy.valueOf(text(doc.get("updateStrategy")))); //$NON-NLS-1$ //$NON-NLS-2$
		result.setFollowExperimental(flag(doc.get("followExperimental"))); //$NON-NLS-1$
		result.setP2UIEnabled(flag(doc.get("p2UIEnabled"))); //$NON-NLS-1$
		List<String> teams = new ArrayList<String>();
		if (doc.get("teams") instanceof List) { //$NON-NLS-1$
			for (Object each : (List<?>) doc.get("teams")) teams.add(text(each)); //$NON-NLS-1$
		}
		result.setTeams(teams);
		if (doc.get("components") instanceof List) { //$NON-NLS-1$
			for (Object each : (List<?>) doc.get("components")) { //$NON-NLS-1$
				Map<?, ?> c = (Map<?, ?>) each;
				// A component without version gets a null version.
				result.addComponent(new LorrotorInstallable(text(c.get("id")), c.get("version") == null ? null : Version.parseVersion(text(c.get("version"))))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		List<ILorrotorProfileConfiguration> configurations = new ArrayList<ILorrotorProfileConfiguration>();
		if (doc.get("configurations") instanceof List) { //$NON-NLS-1$
			for (Object each : (List<?>) doc.get("configurations")) { //$NON-NLS-1$
				Map<?, ?> c = (Map<?, ?>) each;
				configurations.add(new LorrotorProfileConfiguration(text(c.get("id")), text(c.get("configuration")))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		result.setConfigurations(configurations);
		return result;
	}

	private static Map<String, Object> toDocument(ILorrotorProfile profile) {
		Map<String, Object> doc = new LinkedHashMap<String, Object>();
		doc.put("_id", profile.getId()); //$NON-NLS-1$
		// type profile is the marker profiles() filters on, so documents written here are listed
		// by getTeamProfiles and getMyProfiles.
		doc.put("type", "profile"); //$NON-NLS-1$ //$NON-NLS-2$
		doc.put("name", profile.getName()); //$NON-NLS-1$
		doc.put("description", profile.getDescription()); //$NON-NLS-1$
		doc.put("folder", profile.getFolder()); //$NON-NLS-1$
		doc.put("owner", profile.getOwner()); //$NON-NLS-1$
		doc.put("revision", profile.getRevision()); //$NON-NLS-1$
		// Null fields are written as JSON nulls, which toProfile reads back as null or leaves
		// unset.
		doc.put("profileType", profile.getType() == null ? null : profile.getType().name()); //$NON-NLS-1$
		doc.put("sliceID", profile.getSliceID() == null ? null : profile.getSliceID().getID()); //$NON-NLS-1$
		doc.put("placeID", profile.getPlaceID() == null ? null : profile.getPlaceID().getID()); //$NON-NLS-1$
		doc.put("updateStrategy", profile.getUpdateStrategy() == null ? null : profile.getUpdateStrategy().name()); //$NON-NLS-1$
		doc.put("followExperimental", profile.getFollowExperimental()); //$NON-NLS-1$
		doc.put("p2UIEnabled", profile.getP2UIEnabled()); //$NON-NLS-1$
		doc.put("teams", new ArrayList<String>(profile.getTeams())); //$NON-NLS-1$
		List<Map<String, String>> components = new ArrayList<Map<String, String>>();
		for (ILorrotorInstallable each : profile.getComponents()) {
			Map<String, String> c = new LinkedHashMap<String, String>();
			c.put("id", each.getId()); //$NON-NLS-1$
			// Every component must carry a version here, since its text is taken without a null
			// check.
			c.put("version", each.getVersion().toString()); //$NON-NLS-1$
			components.add(c);
		}
		doc.put("components", components); //$NON-NLS-1$
		List<Map<String, String>> configurations = new ArrayList<Map<String, String>>();
		for (ILorrotorProfileConfiguration each : profile.getConfigurations()) {
			Map<String, String> c = new LinkedHashMap<String, String>();
			c.put("id", each.getId()); //$NON-NLS-1$
			c.put("configuration", each.getConfiguration()); //$NON-NLS-1$
			configurations.add(c);
		}
		doc.put("configurations", configurations); //$NON-NLS-1$
		return doc;
	}

	// --- .lorrotor files

	/**
	 * @return the text of a .lorrotor file: the profile itself, or for a shared profile the link to
	 *         it (team, id and name)
	 */
	public static String serialize(ILocalProfile profile) {
		Element root = new Element("lorrotor"); //$NON-NLS-1$
		// A shared profile is written only as a link with its team, its id and, if present, its
		// name, so the file points at the server copy; a local profile is written in full.
		if (profile.getShared()) {
			Element link = new Element("link"); //$NON-NLS-1$
			link.setAttribute("team", profile.getTeamID()); //$NON-NLS-1$
			link.setAttribute("id", profile.getLorrotorProfile().getId()); //$NON-NLS-1$
			if (profile.getLorrotorProfile().getName() != null) link.setAttribute("name", profile.getLorrotorProfile().getName()); //$NON-NLS-1$
			root.addContent(link);
		} else {
			root.addContent(toElement(profile.getLorrotorProfile()));
		}
		return toString(root);
	}

	/**
	 * @return the text of a .lorrotor file that holds the profile
	 */
	public static String serialize(ILorrotorProfile profile) {
		Element root = new Element("lorrotor"); //$NON-NLS-1$
		root.addContent(toElement(profile));
		return toString(root);
	}

	/**
	 * @return the configurations as the element a .lorrotor file holds them in
	 */
	public static String serialize(List<ILorrotorProfileConfiguration> configurations) {
		// The configurations element is the root itself, with no lorrotor wrapper.
		return toString(configurationsElement(configurations));
	}

	/**
	 * Wraps the element in a document, so the text starts with an XML declaration, and
	 * pretty-prints it.
	 */
	private static String toString(Element root) {
		// the configurations' text is kept as it is
		return new XMLOutputter(Format.getPrettyFormat().setTextMode(Format.TextMode.PRESERVE)).outputString(new Document(root));
	}

	private static void attribute(Element element, String name, Object value) {
		// An absent value leaves the attribute out; enums and booleans give their names, such as
		// true.
		if (value != null) element.setAttribute(name, value.toString());
	}

	private static void child(Element element, String name, String text) {
		// A null text leaves the element out.
		if (text != null) element.addContent(new Element(name).setText(text));
	}

	private static Element toElement(ILorrotorProfile profile) {
		Element result = new Element("profile"); //$NON-NLS-1$
		attribute(result, "id", profile.getId()); //$NON-NLS-1$
		attribute(result, "name", profile.getName()); //$NON-NLS-1$
		attribute(result, "team", profile.getTeam()); //$NON-NLS-1$
		attribute(result, "owner", profile.getOwner()); //$NON-NLS-1$
		attribute(result, "type", profile.getType()); //$NON-NLS-1$
		attribute(result, "revision", profile.getRevision()); //$NON-NLS-1$
		attribute(result, "slice", profile.getSliceID() == null ? null : profile.getSliceID().getID()); //$NON-NLS-1$
		attribute(result, "place", profile.getPlaceID() == null ? null : profile.getPlaceID().getID()); //$NON-NLS-1$
		attribute(result, "updateStrategy", profile.getUpdateStrategy()); //$NON-NLS-1$
		attribute(result, "followExperimental", profile.getFollowExperimental()); //$NON-NLS-1$
		attribute(result, "p2UIEnabled", profile.getP2UIEnabled()); //$NON-NLS-1$
		child(result, "description", profile.getDescription()); //$NON-NLS-1$
		child(result, "folder", profile.getFolder()); //$NON-NLS-1$
		// The components and teams elements are always written, empty when there are none;
		// configurations only when the list is not null.
		Element components = new Element("components"); //$NON-NLS-1$
		for (ILorrotorInstallable each : profile.getComponents()) {
			components.addContent(new Element("component").setAttribute("id", each.getId()).setAttribute("version", each.getVersion().toString())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		result.addContent(components);
		if (profile.getConfigurations() != null) result.addContent(configurationsElement(profile.getConfigurations()));
		Element teams = new Element("teams"); //$NON-NLS-1$
		for (String each : profile.getTeams()) {
			child(teams, "team", each); //$NON-NLS-1$
		}
		result.addContent(teams);
		return result;
	}

	private static Element configurationsElement(List<ILorrotorProfileConfiguration> configurations) {
		Element result = new Element("configurations"); //$NON-NLS-1$
		for (ILorrotorProfileConfiguration each : configurations) {
			// Each configuration's text becomes the element's text, escaped by JDOM as needed.
			result.addContent(new Element("configuration").setAttribute("id", each.getId()).setText(each.getConfiguration())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	static void log(String message, Throwable e) {
		// Logs as a warning to the bundle's log, so failures that methods swallow still leave a
		// trace.
		Platform.getLog(FrameworkUtil.getBundle(Monsoon.class)).log(new Status(IStatus.WARNING, "com.lorrotor.model", message, e)); //$NON-NLS-1$
	}

	/**
	 * Immutable result of login: whether it succeeded and the text to show.
	 */
	private static class LoginStatus implements ILoginStatus {
		private final boolean succeeded;
		private final String message;

		LoginStatus(boolean succeeded, String message) {
			this.succeeded = succeeded;
			this.message = message;
		}

		@Override
		public boolean loginSucceeded() {
			return succeeded;
		}

		@Override
		public String getMessage() {
			return message;
		}
	}
}
