package com.lorrotor.model;

import java.net.URI;
import java.util.List;

/**
 * The Monsoon server's configuration: feature switches, the server's pages and templates, the
 * managed and template profiles and the default place.
 */
public interface ILorrotorConfiguration {

	boolean getForceLogin();

	boolean getShowTeams();

	boolean getShowPublicProfiles();

	boolean getCanEnableP2UI();

	boolean getEnablePlaceFeature();

	boolean getEncryptFiles();

	boolean getEnableStickToSliceStrategy();

	boolean getDisableLocalProfiles();

	boolean getCheckLorrotor6RepositoriesForUpdates();

	List<String> getManagedProfileIds();

	String getTemplateProfileID();

	PlaceID getDefaultPlaceId();

	String getTeamCreationLink();

	String getTeamCreationText();

	String getTeamUpgradeLink();

	URI getContentServerRootURI();

	/**
	 * @return the template of the slices' repositories, with the placeholders *placesdb*, *slice*
	 *         and *id*
	 */
	URI getRepositoryTemplateURI();

	/**
	 * @return the template of a component's information page, with the placeholders *placesdb*,
	 *         *slice* and *id*
	 */
	URI getComponentInfoTemplateURI2();

	URI getSearchTemplateURI();

	/**
	 * @return the template of the catalogue search, with the placeholders *placesdb* and *query*
	 */
	URI getSearchTemplateURI2();

	URI getLauncherWelcomeURI();

	URI getIDEWelcomeURI();

	URI getFeedbackURI();

	URI getMyPlaceURI();

	URI getAccountCreationURI();

	URI getAccountRecoveryURI();

	URI getAccountExtensionRequestURI();
}
