/*
 * Answers the configuration interface by looking up fixed keys in the map it was given, converting
 * the raw value on every call rather than caching it. The map and server URI are kept as passed,
 * not copied. Switches go through bool, text through string, and links through uri, which resolves
 * them against the server URI when there is one. Missing keys give false for switches, null for
 * text and URIs, and a fallback where a getter names one.
 */
package com.lorrotor.model.persistence;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.PlaceID;

/**
 * The server's configuration document. URIs in it may be relative to the server.
 */
public class MonsoonConfiguration implements ILorrotorConfiguration {

	private final Map<?, ?> values;
	private final URI server;

	public MonsoonConfiguration(Map<?, ?> values, URI server) {
		this.values = values;
		this.server = server;
	}

	/**
	 * A real Boolean is used as is. Anything else goes through parseBoolean, which is true only
	 * for "true" in any case. A missing key becomes "null" and "yes" or 1 stay as they are, so all
	 * three give false.
	 */
	private boolean bool(String key) {
		Object value = values.get(key);
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}

	private String string(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	private URI uri(String key) {
		String value = string(key);
		return value == null ? null : server == null ? URI.create(value) : server.resolve(value);
	}

	@Override
	public boolean getForceLogin() {
		return bool("forceLogin"); //$NON-NLS-1$
	}

	@Override
	public boolean getShowTeams() {
		return bool("showTeams"); //$NON-NLS-1$
	}

	@Override
	public boolean getShowPublicProfiles() {
		return bool("showPublicProfiles"); //$NON-NLS-1$
	}

	@Override
	public boolean getCanEnableP2UI() {
		return bool("canEnableP2UI"); //$NON-NLS-1$
	}

	@Override
	public boolean getEnablePlaceFeature() {
		return bool("enablePlaceFeature"); //$NON-NLS-1$
	}

	@Override
	public boolean getEncryptFiles() {
		return bool("encryptFiles"); //$NON-NLS-1$
	}

	@Override
	public boolean getEnableStickToSliceStrategy() {
		return bool("enableStickToSliceStrategy"); //$NON-NLS-1$
	}

	@Override
	public boolean getDisableLocalProfiles() {
		return bool("disableLocalProfiles"); //$NON-NLS-1$
	}

	@Override
	public boolean getCheckLorrotor6RepositoriesForUpdates() {
		return bool("checkLorrotor6RepositoriesForUpdates"); //$NON-NLS-1$
	}

	@Override
	public List<String> getManagedProfileIds() {
		// Only a List value counts; an absent key or any other type gives an empty list. Each
		// element is turned into a string, so a null element becomes "null". Callers get a
		// read-only copy.
		Object value = values.get("managedProfileIds"); //$NON-NLS-1$
		List<String> result = new ArrayList<String>();
		if (value instanceof List) {
			for (Object each : (List<?>) value) {
				result.add(String.valueOf(each));
			}
		}
		return Collections.unmodifiableList(result);
	}

	@Override
	public String getTemplateProfileID() {
		return string("templateProfileID"); //$NON-NLS-1$
	}

	@Override
	public PlaceID getDefaultPlaceId() {
		String value = string("defaultPlaceId"); //$NON-NLS-1$
		// A missing key yields the placeholder id. PlaceIO.read swaps a placeholder for this
		// getter's result, so in that case the placeholder is passed on unchanged.
		return value == null ? PlaceID.PLACEHOLDER : new PlaceID(value);
	}

	@Override
	public String getTeamCreationLink() {
		return string("teamCreationLink"); //$NON-NLS-1$
	}

	@Override
	public String getTeamCreationText() {
		return string("teamCreationText"); //$NON-NLS-1$
	}

	@Override
	public String getTeamUpgradeLink() {
		return string("teamUpgradeLink"); //$NON-NLS-1$
	}

	@Override
	public URI getContentServerRootURI() {
		return uri("contentServerRootURI"); //$NON-NLS-1$
	}

	@Override
	public URI getRepositoryTemplateURI() {
		return uri("repositoryTemplateURI"); //$NON-NLS-1$
	}

	@Override
	public URI getComponentInfoTemplateURI2() {
		// The key is componentInfoTemplateURI; no separate second key is read.
		return uri("componentInfoTemplateURI"); //$NON-NLS-1$
	}

	@Override
	public URI getSearchTemplateURI() {
		return uri("searchTemplateURI"); //$NON-NLS-1$
	}

	@Override
	public URI getSearchTemplateURI2() {
		return uri("searchTemplateURI2"); //$NON-NLS-1$
	}

	@Override
	public URI getLauncherWelcomeURI() {
		return uri("launcherWelcomeURI"); //$NON-NLS-1$
	}

	@Override
	public URI getIDEWelcomeURI() {
		return uri("ideWelcomeURI"); //$NON-NLS-1$
	}

	@Override
	public URI getFeedbackURI() {
		return uri("feedbackURI"); //$NON-NLS-1$
	}

	@Override
	public URI getMyPlaceURI() {
		return uri("myPlaceURI"); //$NON-NLS-1$
	}

	@Override
	public URI getAccountCreationURI() {
		return uri("accountCreationURI"); //$NON-NLS-1$
	}

	@Override
	public URI getAccountRecoveryURI() {
		return uri("accountRecoveryURI"); //$NON-NLS-1$
	}

	@Override
	public URI getAccountExtensionRequestURI() {
		return uri("accountExtensionRequestURI"); //$NON-NLS-1$
	}

	/**
	 * @return the template of the help pages, with the placeholder *id*
	 */
	String getHelpTemplate() {
		return string("helpTemplateURI"); //$NON-NLS-1$
	}

	/**
	 * @return the name of the database that holds the places
	 */
	String getPlacesDatabase() {
		String value = string("placesDatabase"); //$NON-NLS-1$
		// When the key is absent the database name falls back to "places".
		return value == null ? "places" : value; //$NON-NLS-1$
	}
}
