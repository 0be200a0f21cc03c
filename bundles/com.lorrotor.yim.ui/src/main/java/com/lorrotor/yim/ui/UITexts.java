/*
 * Holds externalised texts of the client UI as public static String fields, which the Eclipse NLS
 * mechanism fills from a properties bundle when the class is first initialised. The bundle base
 * name is built from this class's own package plus "uitexts". The static block hands that name and
 * this class to NLS.initializeMessages, which gives each field the value stored under the key
 * equal to the field's name. Callers read the fields directly, as YIMActionBarAdvisor does for its
 * menu labels. Any first access to a field triggers class initialisation, so the texts are loaded
 * before the value is read.
 */
package com.lorrotor.yim.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Zugriff auf alle externalisierten Texte der Client-UI.
 */
public final class UITexts {
	/**
	 * Last segment of the bundle base name. NLS looks for uitexts.properties next to this class,
	 * plus locale variants such as uitexts_de.properties, so renaming this value means renaming
	 * those files too.
	 */
	private static final String BUNDLE_NAME = "uitexts";
	
	/**
	 * Taken from the class rather than written out, so the bundle moves with the class if the
	 * package is renamed. Example: "com.lorrotor.yim.ui" + "." + "uitexts" gives
	 * "com.lorrotor.yim.ui.uitexts".
	 */
	private static final String PACKAGE = UITexts.class.getPackage().getName();
	/**
	 * Dotted base name passed to NLS, which turns the dots into path separators and looks the file
	 * up as com/lorrotor/yim/ui/uitexts.properties through the class handed in with it.
	 */
	private static final String BUNDLE = PACKAGE + "." + BUNDLE_NAME;
	
	/**
	 * Java runs static initialisers from top to bottom, so this block relies on PACKAGE and BUNDLE
	 * being declared and assigned above it. The JVM runs it once, under its class-initialisation
	 * lock, before any reader outside can see the fields.
	 */
	static
	{
		// NLS reads the properties for the current locale, falling back to less specific files,
		// and writes each value by reflection into the public static field whose name equals the
		// key. For that to work the fields must stay public, static and non-final. A field without
		// a matching key receives a placeholder text naming the missing key instead of staying
		// null.
		NLS.initializeMessages(BUNDLE, UITexts.class);
	}
	
	/**
	 * Each field name is the exact key in the properties file, case included. Renaming a field
	 * without renaming its key therefore turns the text into the missing-message placeholder at
	 * run time. Nothing at compile time links the two.
	 */
	public static String addToSchedule_title;
	public static String addToSchedule_message;
	public static String addToSchedule_problemOccured;
	
	public static String ambiguousAddAll_group;
	public static String ambiguousAddAll_message;
	public static String ambiguousAddAll_features;
	public static String ambiguousAddAll_inspector;
	public static String ambiguousAddAll_scenarios;
	public static String ambiguousAddAll_title;
	
	public static String authenticationRequiredInfo_check;
	public static String authenticationRequiredInfo_title;
	public static String authenticationRequiredInfo_message;
	public static String authenticationRequiredInfo_refreshSubscription;
	
	public static String autoSelectBlock_switcherTooltip;
	public static String autoSelectBlock_switcherText;
	
	public static String briefingViewFooter_activate;
	public static String briefingViewFooter_get;
	public static String briefingViewFooter_inactive;
	public static String briefingViewFooter_select;
	
	public static String comprehensiveInstallJob_taskTitle;
	public static String comprehensiveInstallJob_platformSubtask;
	public static String comprehensiveInstallJob_featureSubtask;
	
	public static String confirmLicensePage_acceptText;
	public static String confirmLicensePage_declineText;
	public static String confirmLicensePage_description;
	public static String confirmLicensePage_title;
	
	public static String confirmLicenseWizard_windowTitle;
	
	public static String displayBriefingJob_name;
	public static String displayBriefingJob_updating;
	public static String displayBriefingJob_noContentFound;
	
	/**
	 * The values are read only once, during class initialisation, so changing the default locale
	 * afterwards does not switch these texts to another language for the rest of the run.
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
	
	public static String exportScenarios_text;
	public static String exportScenarios_errorTitle;
	public static String exportScenarios_errorMessage;
	
	public static String featureViewer_id;
	public static String featureViewer_name;
	public static String featureViewer_groupProviderInfo;
	public static String featureViewer_provider;
	public static String featureViewer_size;
	public static String featureViewer_version;
	
	public static String fileSettingField_defaultTitle;
	public static String fileSettingField_browse;
	
	public static String generalPreferencePage_hiddenDialogButton;
	public static String generalPreferencePage_hiddenDialogDoneMessage;
	public static String generalPreferencePage_hiddenDialogDoneTitle;
	public static String generalPreferencePage_hiddenDialogGroup;
	public static String generalPreferencePage_hiddenDialogLabel;
	public static String generalPreferencePage_trimControlGroup;
	public static String generalPreferencePage_trimControlLabel;
	
	/**
	 * The fields are public and writable, so any code that assigns one changes the text for every
	 * later reader. Only the NLS call in the static block writes them here.
	 */
	public static String importScenarioPage_fileTitle;
	public static String importScenarioPage_description;
	public static String importScenarioPage_fileDescription;
	public static String importScenarioPage_scenarioTitle;
	public static String importScenarioPage_checkAll;
	public static String importScenarioPage_uncheckAll;

	public static String importScenarioValidator_emtpyScenarioList;
	public static String importScenarioValidator_noScenarioSelected;
	public static String importScenarioValidator_existingName;

	public static String importScenarioWizard_title;
	
	public static String infoView_disabledFeatureDescription;
	public static String infoView_getBriefing;
	public static String infoView_grpBriefing;
	public static String infoView_grpDesc;
	public static String infoView_grpGeneral;
	public static String infoView_lblPurchase;
	public static String infoView_lnkBriefing;
	public static String infoView_noDescription;
	public static String infoView_providerText;
	public static String infoView_providerTooltip;
	public static String infoView_purchaseText;
	public static String infoView_purchaseTooltip;
	public static String infoView_lorrotorText;
	public static String infoView_lorrotorTooltip;

	public static String inspectorLp_distributionFeature;
	public static String inspectorLp_features;
	public static String inspectorLp_yfesFeature;
	public static String inspectorLp_yimFeature;
	public static String inspectorLp_yimNls1Feature;
	public static String inspectorLp_ypaFeature;
	
	public static String inspectorView_copyPath;
	public static String inspectorView_cloneInstallation;
	public static String inspectorView_emptyTreeLabelText;
	public static String inspectorView_extInstallation;
	/**
	 * Extra underscores inside a key, as in inspectorView_filterQuestion_title, carry no
	 * structure. NLS matches the whole field name against the whole key.
	 */
	public static String inspectorView_filterQuestion_message;
	public static String inspectorView_filterQuestion_toggle;
	public static String inspectorView_filterQuestion_title;
	public static String inspectorView_ownInstallation;
	public static String inspectorView_refresh;
	public static String inspectorView_runTargetWizardText;
	public static String inspectorView_saveScenario;
	public static String inspectorView_updatesOnly_actionText;
	
	public static String installPathsPage_pageDescription;
	public static String installPathsPage_pageTitle;
	public static String installPathsPage_siteDescription;
	public static String installPathsPage_siteGrpText;
	
	public static String installScenarioDialog_windowTitle;
	public static String installScenarioDialog_groupTitle;
	public static String installScenarioDialog_groupInfo;
	public static String installScenarioDialog_ypaDownloadMsg;
	public static String installScenarioDialog_ypaDownloadTitle;
	
	public static String installScenarios_actionTitle;
	
	public static String installScenariosPage_buttonDeselectAll;
	public static String installScenariosPage_buttonImport;
	public static String installScenariosPage_buttonSelectAll;
	public static String installScenariosPage_groupDescription;
	public static String installScenariosPage_groupTitle;
	public static String installScenariosPage_pageTitle;
	
	public static String installSelectionPage_addDescription;
	public static String installSelectionPage_addText;
	public static String installSelectionPage_addGrpText;
	public static String installSelectionPage_eclipseDescription;
	public static String installSelectionPage_eclipseText;
	public static String installSelectionPage_selectMedium;
	public static String installSelectionPage_pageDescription;
	public static String installSelectionPage_pageTitle;
	public static String installSelectionPage_platformDownload;
	
	public static String installWizard_title;
	public static String installWizardInfo_problemOccured;
	public static String installWizardInfo_readingInformation;
	public static String installWizardValidator_noPlatform;
	
	/**
	 * Because these fields are not final, they are not compile-time constants, and callers do not
	 * get their values inlined. A changed properties value therefore takes effect without
	 * recompiling the classes that read the field.
	 */
	public static String mediumExplorer_collapseAll_tooltip;
	public static String mediumExplorer_emptyTreeLabelText;
	public static String mediumExplorer_expandAll_tooltip;
	public static String mediumExplorer_expandThis;
	public static String mediumExplorer_hideInstalled_actionText;
	public static String mediumExplorer_hideInstalled_tooltip;
	public static String mediumExplorer_hideSecondary_actionText;
	public static String mediumExplorer_hideSecondary_tooltip;
	public static String mediumExplorer_updatesOnly_actionText;
	public static String mediumExplorer_updatesOnly_tooltip;
	public static String mediumExplorer_viewFilters;
	public static String mediumExplorer_viewLabel;
	/**
	 * mediumExplorer_viewLabel and mediumExplorer_viewLabel_id are independent keys. One field
	 * name being a prefix of another does not link their values or make one fall back to the
	 * other.
	 */
	public static String mediumExplorer_viewLabel_id;
	public static String mediumExplorer_viewLabel_name;
	public static String mediumExplorer_viewStructure;
	public static String mediumExplorer_viewStructure_flat;
	public static String mediumExplorer_viewStructure_hierarchical;
	
	public static String mediumInitializer_groupText;
	public static String mediumInitializer_message;
	public static String mediumInitializer_title;
	public static String mediumInitializer_toggle;
	public static String mediumInitializer_windowTitle;
	
	public static String mediumSelector_btnBrowse;
	public static String mediumSelector_cbIncluded;
	public static String mediumSelector_desc;
	public static String mediumSelector_descIncluded;
	public static String mediumSelector_grpMedium;
	
	public static String networkProblemInfo_message;
	public static String networkProblemInfo_title;
	public static String networkProblemInfo_proxyPrefs;
	public static String networkProblemInfo_proxySettings;
	
	public static String networkSettingsPreferencePage_allow;
	public static String networkSettingsPreferencePage_enableProxy;
	public static String networkSettingsPreferencePage_grpAllow;
	public static String networkSettingsPreferencePage_grpProxy;
	public static String networkSettingsPreferencePage_host;
	public static String networkSettingsPreferencePage_port;
	public static String networkSettingsPreferencePage_invalidPort;
	public static String networkSettingsPreferencePage_password;
	public static String networkSettingsPreferencePage_proxyAuthentication;
	public static String networkSettingsPreferencePage_pwdInfo;
	public static String networkSettingsPreferencePage_user;
	
	public static String neverAgainDialog_neverAgain;
	
	public static String pathSettingField_browse;
	
	public static String preferenceInfoValidator_fileError;
	public static String preferenceInfoValidator_noElements;
	public static String preferenceInfoValidator_noSelectedElements;
	
	public static String removeAllScenarios_text;
	
	public static String removeFromSchedule_problemOccured;
	public static String removeFromSchedule_title;
	public static String removeFromSchedule_message;
	public static String removeFromSchedule_msgTitle;
	
	public static String removeScenario_text;
	public static String removeScenario_tooltip;
	
	public static String renameScenarioAction_message;
	public static String renameScenarioAction_title;
	
	public static String reportInvalidPaths_changePath;
	public static String reportInvalidPaths_msgTitle;
	
	public static String reportInvalidTarget_changePath;
	public static String reportInvalidTarget_message;
	public static String reportInvalidTarget_msgTitle;
	
	public static String runImportScenarioWizard_text;
	public static String runImportScenarioWizard_tooltip;
	
	public static String runInstallWizard_text;
	public static String runInstallWizard_tooltip;
	
	public static String saveAsScenario_defaultDescription;
	public static String saveAsScenario_message;
	public static String saveAsScenario_title;
	
	public static String scenarioDialog_message;
	public static String scenarioDialog_title;
	
	public static String scenarioNameValidator_existingName;
	public static String scenarioNameValidator_invalidCharacter;
	public static String scenarioNameValidator_noName;
	
	public static String scenarioView_grpContent_text;
	public static String scenarioView_sortAction_text;
	public static String scenarioView_sortAction_tooltip;
	public static String scenarioView_viewMenu_showOnlyMyScenarios;
	
	public static String scenarioViewer_dummyText;
	public static String scenarioViewer_grpDesc;
	
	public static String scheduleBar_add;
	public static String scheduleBar_addAll;
	public static String scheduleBar_noSelectionMsg;
	public static String scheduleBar_noSelectionTitle;
	public static String scheduleBar_remove;
	public static String scheduleBar_removeAll;
	public static String scheduleBar_saveAsScenario;
	
	public static String scheduleView_btnInstall;
	public static String scheduleView_lblSize;
	public static String scheduleView_message;
	public static String scheduleView_removeItem;
	public static String scheduleView_viewStructure;
	
	public static String searchView_addToSchedule_label;
	public static String searchView_filtersMenu;
	public static String searchView_hideSecondary_actionText;
	public static String searchView_hideSecondary_tooltip;
	public static String searchView_removeFromSearch_label;
	public static String searchView_searchDescriptions;
	public static String searchView_searchIds;
	public static String searchView_searchingJobName;
	public static String searchView_showInMediumExplorer;
	public static String searchView_sortByFeatureId;
	public static String searchView_sortByFeatureName;
	public static String searchView_sortByMenu;
	
	public static String selectMedium_text;
	public static String selectMedium_title;
	
	public static String showFeaturedocAction_dialogMessage;
	public static String showFeaturedocAction_dialogTitle;
	
	public static String showInMediumExplorer_cantShowMessage;
	public static String showInMediumExplorer_cantShowTitle;
	public static String showInMediumExplorer_cantShowToggle;
	public static String showInMediumExplorer_text;
	public static String showInMediumExplorer_tooltip;
	
	public static String startInstallation_defaultAppName;
	public static String startInstallation_dlgMessage;
	public static String startInstallation_dlgMessage2;
	public static String startInstallation_dlgTitle;
	public static String startInstallation_dlgTitle2;
	public static String startInstallation_jobName;
	public static String startInstallation_restartMessage;
	public static String startInstallation_restartTitle;
	public static String startInstallation_text;
	public static String startInstallation_tooltipText;
	
	public static String startPlatformInstallation_text;
	public static String startPlatformInstallation_tooltipText;
	public static String startPlatformInstallation_jobName;
	
	public static String targetSettingField_browse;
	public static String targetSettingField_defaultLinkText;
	public static String targetSettingField_defaultTitle;
	
	public static String targetWizard_title;
	public static String targetWizardPage_description;
	public static String targetWizardPage_fieldDescription;
	public static String targetWizardPage_title;
	
	public static String trimControl_disable;
	public static String trimControl_updatesAvailable;
	public static String trimControl_upToDate;
	
	public static String uiUpdateJob_name;
	
	public static String unmanagedGroup_description;
	public static String unmanagedGroup_name;
	
	public static String updateReminderDialog_groupText;
	public static String updateReminderDialog_message;
	public static String updateReminderDialog_title;
	public static String updateReminderDialog_toggle;
	public static String updateReminderDialog_windowTitle;
	
	public static String viewDependencies_text;
	public static String viewDistribution_text;
	
	public static String welcomeStartPage_title;
	public static String welcomeStartPage_message;
	public static String welcomeStartPage_messageCorp;
	public static String welcomeStartPage_enter;
	public static String welcomeStartPage_entertooltip;
	public static String welcomeStartPage_homepage;
	public static String welcomeStartPage_homepagetooltip;
	public static String welcomeStartPage_inspector;
	public static String welcomeStartPage_inspectortooltip;
	public static String welcomeStartPage_milestone;
	public static String welcomeStartPage_milestonetooltip;
	public static String welcomeStartPage_proxy;
	public static String welcomeStartPage_proxytooltip;
	public static String welcomeStartPage_lorrotor;
	
	public static String yimUI_windowTitle;
	public static String yimUI_distPrefix;
	
	/**
	 * YIMActionBarAdvisor uses menuFile as the label of the File menu (id M_FILE), menuInstall for
	 * the Install menu, menuWindow for the Window menu, and menuHelp for the Help menu (id
	 * M_HELP).
	 */
	public static String yimActionBarAdvisor_menuFile;
	public static String yimActionBarAdvisor_menuInstall;
	public static String yimWorkbenchAdvisor_installing;
	public static String yimWorkbenchAdvisor_installing_msg;
	public static String yimActionBarAdvisor_menuHelp;
	public static String yimActionBarAdvisor_menuWindow;
	/**
	 * Set as the text of the OpenCheatSheetAction that YIMActionBarAdvisor places in the Help
	 * menu.
	 */
	public static String yimActionBarAdvisor_openCheatSheet;
	
	public static String lorrotorPP_message;
	
	public static String lorrotorSubscriptionPP_buy;
	public static String lorrotorSubscriptionPP_info;
	public static String lorrotorSubscriptionPP_password;
	public static String lorrotorSubscriptionPP_email;
	public static String lorrotorSubscriptionPP_haveData;
	
	/**
	 * NLS matches by name alone, so the order and grouping of these fields have no effect on
	 * loading. A new text needs only a field here and a key of the same name in the properties
	 * file.
	 */
	public static String lorrotorTrimManager_externalTarget;
	public static String lorrotorTrimManager_trimName;
}
