/*
 * Holds the plugin's externalized UI strings as public static String fields that the Eclipse NLS
 * mechanism fills in from the uitexts properties bundle in this package. The static initializer
 * runs once, when the class is first initialized. NLS then assigns each field the value whose
 * property key equals the field's name, using the best-matching locale file. Callers read the
 * fields directly. Any placeholder such as {0} in a value is left in the text and has to be filled
 * by the caller, for example with NLS.bind. The fields are not final because NLS writes them by
 * reflection.
 */
package com.lorrotor.yim.ui.base;

import org.eclipse.osgi.util.NLS;

/**
 * Collects all externalized texts for the yim plugin.
 */
public final class UITexts {

    /**
     * Field names are the property keys. NLS looks up acceptLicensePage_accept exactly as written
     * and case-sensitively, so renaming a field requires the same rename in every uitexts
     * properties file, including the locale variants.
     */
    public static String acceptLicensePage_accept;
    public static String acceptLicensePage_decline;
    public static String acceptLicensePage_description;
    public static String acceptLicensePage_group;
    public static String acceptLicensePage_title;
    
    /**
     * A field with no matching key is not left null. NLS assigns it a generated missing-message
     * text that names the key and the bundle, so a gap shows up as odd text in the UI rather than
     * as an exception.
     */
    public static String accountPage_buy;
    public static String accountPage_description;
    public static String accountPage_group;
    public static String accountPage_save;
    public static String accountPage_password;
    public static String accountPage_title;
    public static String accountPage_user;
    public static String accountPage_validate;
    
 	/**
 	 * The whitespace before some semicolons, as after addToSchedule_title, is not part of the
 	 * name. The key is still addToSchedule_title with nothing trailing.
 	 */
 	public static String addToSchedule_message;
 	public static String addToSchedule_title ;
 	public static String addToSchedule_problemOccured;
 	public static String addToSchedule_tooManyDependencies;
 	public static String addToSchedule_tooManyFeatures;

 	/**
 	 * Declaration order and grouping by prefix have no effect on loading. NLS matches each field
 	 * by its name alone, so a new field may be added anywhere in the class.
 	 */
 	public static String autoSelectBlock_switcherText ;
 	public static String autoSelectBlock_switcherTooltip ;
    
    /**
     * Only fields that are public, static and not final receive a value. Adding final, or dropping
     * public or static, keeps the field from being filled even when its key exists.
     */
    public static String cleanupAction_analyzingJob ;
    public static String cleanupAction_cleanUpInstallation;
    public static String cleanupAction_cleanUpQuestion;
    public static String cleanupAction_restartMessage;
    public static String cleanupAction_restartTitle;

    /**
     * A property key with no matching field here is simply not loaded. Keys that no longer have a
     * field can therefore stay in the properties files without causing an error.
     */
    public static String distribution_label;
    public static String distributionVersionDialog_title;
    public static String distributionVersionDialog_latestVersionLabel;
    public static String distributionVersionDialog_useLatestBtn;
    public static String distributionVersionDialog_stickToVersionLbl;

    /**
     * Texts are resolved per locale. An entry in a variant such as uitexts_de.properties takes
     * precedence over the base file, and keys missing from the variant fall back to the base
     * uitexts.properties.
     */
    public static String downloadDialog_dialogTitle;
    public static String downloadDialog_dialogMessage;
    public static String downloadDialog_featureNotAvailableLabel;
    public static String downloadDialog_functionNotAvailableLabel;
    public static String downloadDialog_mayTakeTimeLabel;
    public static String downloadDialog_platformLabel;
    public static String downloadDialog_providedByLink ;
    public static String downloadDialog_shellTitle;

    /**
     * Values are read only once, during class initialization. Later edits to a properties file, or
     * a change of the default locale, do not reach these fields while the class stays loaded.
     */
    public static String editProfile_jobName;
    public static String editProfile_label;
    public static String editProfile_loginFirstMessage;
    public static String editProfile_loginFirstTitle;
    public static String editProfile_toolTip;

	/**
	 * These fields are public and mutable. An assignment to one of them anywhere changes that text
	 * for every later reader in the running application.
	 */
	public static String exportPreferencesDialog_copy;
	public static String exportPreferencesDialog_copyInfo;
	public static String exportPreferencesDialog_copySelectionInfo;
	public static String exportPreferencesDialog_error;
	public static String exportPreferencesDialog_fileDialogTitle;
	public static String exportPreferencesDialog_fileError;
	public static String exportPreferencesDialog_groupText;
	public static String exportPreferencesDialog_message;
	public static String exportPreferencesDialog_questionMessage;
	public static String exportPreferencesDialog_questionTitle;
	public static String exportPreferencesDialog_rev;
	public static String exportPreferencesDialog_revertInfo;
	public static String exportPreferencesDialog_save;
	public static String exportPreferencesDialog_saveInfo;
	public static String exportPreferencesDialog_title;
	public static String exportPreferencesDialog_windowTitle;

	/**
	 * Only the exact character sequence of the name matters. exportScenarios_errorTitle must
	 * appear in exactly that form as the key, whatever mix of camel case and underscores is used.
	 */
	public static String exportScenarios_errorMessage;
	public static String exportScenarios_errorTitle;
	public static String exportScenarios_text;

    public static String failedFeatureCleanupDialog_title;
    public static String failedFeatureCleanupDialog_msg;

    public static String featureViewer_environment;
    public static String featureViewer_id;
    public static String featureViewer_groupProviderInfo;
    public static String featureViewer_name;
    public static String featureViewer_provider;
    public static String featureViewer_size;
    public static String featureViewer_version;

    public static String fileSettingField_defaultTitle;
    public static String fileSettingField_browse;

	public static String generalPreferencePage_editProxySettings ;
	public static String generalPreferencePage_hiddenDialogButton ;
    public static String generalPreferencePage_hiddenDialogDoneMessage ;
    public static String generalPreferencePage_hiddenDialogDoneTitle;
    public static String generalPreferencePage_hiddenDialogGroup ;
    public static String generalPreferencePage_hiddenDialogLabel ;
	public static String generalPreferencePage_trimControlGroup ;
	public static String generalPreferencePage_trimControlLabel ;

    public static String importScenarioPage_description;
    public static String importScenarioPage_fileDescription;
    public static String importScenarioPage_fileTitle;
    public static String importScenarioPage_scenarioTitle;
    public static String importScenarioPage_checkAll;
    public static String importScenarioPage_uncheckAll;
    
    /**
     * The key has to be spelled exactly like the field, emtpy included. Changing the spelling on
     * only one side leaves this field with the missing-message text.
     */
    public static String importScenarioValidator_emtpyScenarioList;
    public static String importScenarioValidator_noScenarioSelected;
    public static String importScenarioValidator_existingName;

    public static String importScenarioWizard_title;
    
    public static String infoView_customizationAvailable;
    public static String infoView_disabledFeatureDescription;
    public static String infoView_grpDesc;
    public static String infoView_grpGeneral;
    public static String infoView_noDescription;

    public static String inspectorLp_features ;
    
    public static String inspectorView_emptyTreeLabelText;
	public static String inspectorView_refresh;
	/**
	 * A field name may contain several underscores. The whole name,
	 * inspectorView_updatesOnly_actionText, is one flat key, and NLS reads no nesting into it.
	 */
	public static String inspectorView_updatesOnly_actionText;
	public static String inspectorView_filterQuestion_message ;
	public static String inspectorView_filterQuestion_title  ;
	public static String inspectorView_filterQuestion_toggle  ;
	public static String inspectorView_copyPath ;
	public static String inspectorView_ownInstallation;
	public static String inspectorView_saveScenario;
    
    /**
     * Digits are allowed in field names and therefore in keys. install33_ fields are matched like
     * any other name.
     */
    public static String install33_analysingTask;
    public static String install33_downloadAvailableMessage;
    public static String install33_downloadAvailableTitle;
    public static String install33_errorMessage;
    public static String install33_errorReason;
    public static String install33_errorTitle;
    public static String install33_mayTakeTimeMessage;
    public static String install33_operationFailedMessage ;
    public static String install33_preparingTask;
    public static String install33_showDialogJob;

    public static String installFromSchedule_nothingMessage;
    public static String installFromSchedule_nothingTitle;
    public static String installFromSchedule_profileInstalledMessage;
    public static String installFromSchedule_profileInstalledTitle;
    public static String installFromSchedule_upToDateMessage;
    public static String installFromSchedule_upToDateTitle;

    public static String installFromScheduleWizard_defaultAppName;
    public static String installFromScheduleWizard_errorMessage;
    public static String installFromScheduleWizard_errorQuestion;
    public static String installFromScheduleWizard_errorTitle;
    public static String installFromScheduleWizard_restartMessage;
    public static String installFromScheduleWizard_restartTitle;
    public static String installFromScheduleWizard_windowTitle;

    public static String licenseView_grpLicense;
    public static String licenseView_noLicense;
    
    public static String loginComposite_loginJob;
    public static String loginComposite_message;
    public static String loginComposite_licenseKeyLabel;
    public static String loginComposite_saveData;
    public static String loginComposite_signInButton;
    public static String loginComposite_couldNotLogin;
    
    public static String logoutAction_label;
    
    public static String mediumExplorer_cantShowMessage;
	public static String mediumExplorer_cantShowTitle;
	public static String mediumExplorer_cantShowToggle;
	public static String mediumExplorer_collapseAll_tooltip;
    public static String mediumExplorer_emptyTreeLabelText;
	public static String mediumExplorer_expandAll_tooltip;
	public static String mediumExplorer_expandThis;
	public static String mediumExplorer_hideInstalled_actionText;
	public static String mediumExplorer_hideInstalled_tooltip;
	public static String mediumExplorer_hideSecondary_actionText;
	public static String mediumExplorer_hideSecondary_tooltip;
	public static String mediumExplorer_loading ;
	public static String mediumExplorer_revealElement;
	public static String mediumExplorer_updatesOnly_actionText;
	public static String mediumExplorer_updatesOnly_tooltip;
    public static String mediumExplorer_viewFilters;
	public static String mediumExplorer_viewLabel;
	/**
	 * mediumExplorer_viewLabel and mediumExplorer_viewLabel_id are unrelated keys. Neither is
	 * derived from the other, so each needs its own line in the properties file.
	 */
	public static String mediumExplorer_viewLabel_id;
	public static String mediumExplorer_viewLabel_name;
	
	public static String mediumExplorerAdditions_changeLink;
	public static String mediumExplorerAdditions_distrVersionLbl;
	public static String mediumExplorerAdditions_jobName;

	public static String networkProblemInfo_message ;
	public static String networkProblemInfo_proxyPrefs ;
	public static String networkProblemInfo_proxySettings ;
	public static String networkProblemInfo_title ;
    
    public static String operationManagerFactoryImpl_jobName;
    
    public static String pluginFilteredTree_initialText;
    public static String pluginFilteredTree_toolTip;

    public static String profilesContentProvider_loginLabel;
    public static String profilesContentProvider_myProfiles;
    public static String profilesContentProvider_publicProfiles;
    public static String profilesContentProvider_teamProfiles;

	public static String profileDialog_defaultDescription;
	public static String profileDialog_defaultGroup;
    public static String profileDialog_descriptionLabel;
    public static String profileDialog_dialogMessage;
    public static String profileDialog_dialogTitle;
    public static String profileDialog_groupLabel;
    public static String profileDialog_isPublic;
    public static String profileDialog_nameLabel;
    public static String profileDialog_tabFeatures;
    public static String profileDialog_tabOverview;
    public static String profileDialog_teamLabel;

    /**
     * A single-field group such as qualityView_grpQuality loads the same way as a large one. No
     * key prefix has to be declared anywhere.
     */
    public static String qualityView_grpQuality;
    
	public static String removeAllScenarios_text;
    
    public static String removeFromSchedule_problemOccured;
    
    public static String removeProfile_jobName;
	public static String removeProfile_text;
	public static String removeProfile_tooltip;
    
	public static String runImportScenarioWizard_text;
	public static String runImportScenarioWizard_tooltip;

    public static String scenarioNameValidator_existingName;
    public static String scenarioNameValidator_invalidCharacter;
    public static String scenarioNameValidator_noName;

	public static String scenarioView_sortAction_text;
	public static String scenarioView_sortAction_tooltip;
	public static String scenarioView_viewMenu_showOnlyMyScenarios;
    
    public static String scenarioViewer_emptyMessage;
    public static String scenarioViewer_refreshJob;
    
	public static String scheduleBar_add;
	public static String scheduleBar_noSelectionMsg ;
	public static String scheduleBar_noSelectionTitle ;
	public static String scheduleBar_saveAsScenario;
	public static String scheduleBar_remove;
	public static String scheduleBar_removeAll;
    
    public static String scheduleView_btnInstall;
    public static String scheduleView_emptyMessage;
    public static String scheduleView_lblSize;
    public static String scheduleView_loading;
    public static String scheduleView_message;
    public static String scheduleView_removeItem;
    public static String scheduleView_saveProfile;
    public static String scheduleView_addSharedTemplate;
    public static String scheduleView_viewStructure;
	
    public static String searchView_addToSchedule_label;
    public static String searchView_emptyResultsTable;
    public static String searchView_filtersMenu;
	public static String searchView_hideSecondary_actionText;
	public static String searchView_hideSecondary_tooltip;
    public static String searchView_removeFromSearch_label;
	public static String searchView_searchIn;

	public static String searchView_searchDescriptions;
	public static String searchView_searchIds;
	public static String searchView_searchingJobName;
	public static String searchView_searchPluginIds;
	public static String searchView_sortByFeatureId;
	public static String searchView_sortByFeatureName;
	public static String searchView_sortByMenu;
    
    public static String showInMediumExplorer_text;
    public static String showInMediumExplorer_tooltip;
    
    /**
     * Class initialization completes before any other thread can read these fields. A background
     * job that reads a text such as startInstallation_jobName therefore sees the loaded value, not
     * null.
     */
    public static String startInstallation_jobName;

    public static String trimControl_disable ;
    public static String trimControl_updatesAvailable ;
    public static String trimControl_upToDate ;
    public static String trimInitializer_job ;
    
    public static String unmanagedGroup_description;
    public static String unmanagedGroup_name;
    public static String updateDialog_configurePrefsLink ;
    public static String updateDialog_currentVersionLabel;
    public static String updateDialog_featureColumn;
    public static String updateDialog_hideNew;
    public static String updateDialog_hideRemoved;
    public static String updateDialog_hideSecondary;
    public static String updateDialog_hideUpdated;
    public static String updateDialog_latestVersionLabel;
    public static String updateDialog_newColumn;
    public static String updateDialog_noYfes;
    public static String updateDialog_oldColumn;
    public static String updateDialog_title;
    public static String updateDialog_updateButton;
    public static String updateDialog_whatsThisLink;
    public static String updateDialog_windowTitle;
    public static String updateDialog_yimTitle;
    public static String updateDialog_yfesTitle;
    public static String updateDialogInfo_noChangelog;
    public static String updateInfoCollectJob_name;
    
    public static String updateNotificationHelper_bubbleMessage;
    public static String updateNotificationHelper_bubbleTitle;
    
    public static String updateReminderDialog_groupText;
    public static String updateReminderDialog_message;
    public static String updateReminderDialog_title;
    public static String updateReminderDialog_toggle;
    public static String updateReminderDialog_windowTitle;

    /**
     * Title and message texts are separate keys. updateSelectionDialog_errorTitle and
     * updateSelectionDialog_errorMessage are translated and loaded independently, and a gap in one
     * does not affect the other.
     */
    public static String updateSelectionDialog_cannotRunTitle;
    public static String updateSelectionDialog_cannotRunMessage;
    public static String updateSelectionDialog_errorTitle;
    public static String updateSelectionDialog_errorMessage;
    public static String updateSelectionDialog_helpLinkText;
    public static String updateSelectionDialog_successTitle;
    public static String updateSelectionDialog_successMessage;
    public static String updateSelectionDialog_restartMessage;
    
    public static String viewDependencies_text;
    public static String viewDistribution_text;
    
    /**
     * Names ending in tooltip, such as welcomeStartPage_inspectortooltip, are written in lower
     * case here. The key must match that case exactly, because lookup is case-sensitive.
     */
    public static String welcomeStartPage_title;
    public static String welcomeStartPage_message;
    public static String welcomeStartPage_inspector;
    public static String welcomeStartPage_inspectortooltip;
    public static String welcomeStartPage_lorrotor;
    public static String welcomeStartPage_homepage;
    public static String welcomeStartPage_homepagetooltip;
    public static String welcomeStartPage_proxy;
    public static String welcomeStartPage_proxytooltip;
    public static String welcomeStartPage_enter;
    public static String welcomeStartPage_entertooltip;

    /**
     * yimWorkbenchAdvisor_installing is not a prefix lookup. It and
     * yimWorkbenchAdvisor_installing_msg are two independent keys, each resolved to its own value.
     */
    public static String yimWorkbenchAdvisor_installing;
    public static String yimWorkbenchAdvisor_installing_msg;

    /**
     * lorrotorPP_message and the lorrotorSubscriptionPP_ fields share no loading step. Each field
     * is looked up on its own, like every other field in the class.
     */
    public static String lorrotorPP_message;
    public static String lorrotorSubscriptionPP_buy;
    public static String lorrotorSubscriptionPP_email;
    public static String lorrotorSubscriptionPP_info;
    public static String lorrotorSubscriptionPP_licenseKey;
    public static String lorrotorSubscriptionPP_password;
    public static String lorrotorSubscriptionPP_validate;

	/**
	 * The NLS loader skips this field, even though it sits among the messages, because it is
	 * private and final. The lowercase uitexts name must match the resource file name exactly,
	 * since class path lookup in a jar is case-sensitive.
	 */
	private static final String BUNDLE_NAME = "uitexts";
    /**
     * Taken from the class rather than written out, so the bundle follows the class if the package
     * is renamed. Here it yields com.lorrotor.yim.ui.base.
     */
    private static final String PACKAGE = UITexts.class.getPackage().getName();
    /**
     * Fully qualified bundle name, here com.lorrotor.yim.ui.base.uitexts. NLS resolves it to
     * com/lorrotor/yim/ui/base/uitexts.properties, plus locale variants such as
     * uitexts_de.properties, on the class path.
     */
    private static final String BUNDLE = PACKAGE + "." + BUNDLE_NAME;
    
    static {
    	NLS.initializeMessages( BUNDLE, UITexts.class );
    }
}
