/*
 * Exposes the plugin's localized user-facing messages as public static String fields. When the
 * class is first initialized, the static block passes the class to NLS.initializeMessages along
 * with a bundle name built from the package and BUNDLE_NAME. NLS then reads the matching
 * properties file and assigns to each field the text whose key equals the field's name.
 */
package com.lorrotor.yim.core;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the texts for the <code>com.lorrotor.yim.core</code> plugin.
 */
public final class CoreTexts {
    /**
     * Field names serve as the property keys, so renaming a field without renaming its key in the
     * properties file leaves the field without its text. The fields stay non-final because NLS
     * assigns them by reflection.
     */
    public static String updateInfoCollectOp_mon;
    public static String updateInfoCollectOp_yim;
    
    public static String sorter_noticeDesc;
    public static String sorter_noticeTitle;

    public static String zipExtractor_extracting;

    public static String installPlatformJob_downloading;
    public static String installPlatformJob_extracting;
    public static String installPlatformJob_installing;
    public static String installPlatformJob_checking;
    public static String installPlatformJob_adjustingPermissions;

    public static String featureInstallForwarder_wrongVersion;
    public static String featureInstallForwarder_badWorkDir;
    public static String featureInstallForwarder_missingDistr;

    public static String featureDiff_removedTxt;

    public static String scenarioUtil_fileDoesNotExist;

    public static String dependencyFinder_findingDependencies;
    public static String dependencyFinder_checkingRequirements;
    public static String dependencyFinder_unresolvedRequirement;
    public static String dependencyFinder_unresolvedFeature;

    public static String installFeaturesJob_installing;
    public static String installFeaturesJob_problems;
    public static String installFeaturesJob_seeLog;
    public static String installFeaturesJob_cleanup;
    public static String installFeaturesJob_checking;
    public static String installFeaturesJob_preparingTarget;

    public static String updateJob_name;
    
    public static String updateYIM_noSite;

    public static String modelUtil_looking;
    public static String modelUtil_requires;
    public static String modelUtil_finding;
    public static String modelUtil_checking;
    public static String modelUtil_checkingPlugin;

    public static String cancelledException_msg;
    public static String feedbackUtil_log;

    // install folder validation messages
    public static String validator_noAbsolutePath1;
    /**
     * Several messages come in numbered pairs such as 1 and 2; each half is a separate key and is
     * loaded on its own.
     */
    public static String validator_noAbsolutePath2;
    public static String validator_noValidPath1;
    public static String validator_noValidPath2;
    public static String validator_noDirectory;
    public static String validator_noEmptyDir1;
    public static String validator_noEmptyDir2;
    public static String validator_installToNewFolder1;
    public static String validator_installToNewFolder2;
    public static String validator_noEclipseInstallation;
    public static String validator_noEclipseInstallation1;
    public static String validator_noEclipseInstallation2;
    public static String validator_eclipseTooOld;

    // medium validation messages
    public static String validator_mediumNotSpecified;
    public static String validator_noLorrotorMedium;
    public static String validator_noLorrotor2Medium;
    public static String validator_noSuchMedium;
    public static String validator_noSuchFile;
    public static String validator_includedDistNotFound;
    public static String validator_includedDistNotFoundAt;

    /**
     * This is the base name only; the package is prefixed below, so moving the class to another
     * package also changes which properties file is loaded.
     */
    private static final String BUNDLE_NAME = "coretexts"; //$NON-NLS-1$

    /**
     * Not a compile-time constant, so PCK and BUNDLE must be declared above the static block,
     * since static initializers run in source order. The result is "com.lorrotor.yim.core.coretexts",
     * a coretexts bundle in this package.
     */
    private static final String PCK = CoreTexts.class.getPackage().getName();
    /**
     * NLS turns this dotted name into a resource path, so it looks for
     * com/lorrotor/yim/core/coretexts.properties and its locale-specific variants through the
     * class loader of CoreTexts.
     */
    private static final String BUNDLE = PCK + "." + BUNDLE_NAME; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE, CoreTexts.class);
    }
}
