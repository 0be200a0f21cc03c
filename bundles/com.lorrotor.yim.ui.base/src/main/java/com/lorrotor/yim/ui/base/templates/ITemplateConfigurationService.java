package com.lorrotor.yim.ui.base.templates;

import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.ui.base.internal.views.template.ListFolder;

import org.eclipse.swt.widgets.Display;

/**
 * <p>
 * A template configuration service works on the configuration of a single
 * lorrotor profile.
 * </p>
 * <p>
 * In addition it provides a UI facet to be embedded via editors
 * </p>
 * 
 */
public interface ITemplateConfigurationService {
    
    /**
     * Builds this service's controls inside the given panel. editInstallState is the way back to
     * the editor: report edits through changed() and saves through saved(), and request features
     * through addFeaturesForInstallation. The two merge overloads differ: the two-argument one
     * adds to the plan, and the three-argument one saves into the profile.
     */
    void createControls(ListFolder applicationsPanel, IEditInstallState editInstallState);

    /**
     * Add components specified by the template configuration service to the YIM
     * plan
     * 
     * @param display
     *            has to be called from display thread
     * @param profile
     *            the lorrotor profile to be used
     */
    void merge(Display display, ILorrotorProfile profile);

    /**
     * Clear configuration state
     * 
     * @param display
     *            has to be called from display thread
     */
    void clear(Display display);

    /**
     * Restore configuration state from lorrotor profile
     * 
     * @param display
     *            has to be called from display thread
     * @param profile
     *            the profile to be used to initialize the UI portion
     */
    void fillInto(Display display, ILorrotorProfile profile);

    /**
     * Save configuration
     * 
     * @param display
     *            has to be called from display thread
     * @param profile
     *            the profile to store the configuration into
     * @param clear
     *            the profile will be cleared before storing the new
     *            configuration, in case of <code>true</code> only if it was not
     *            empty before
     */
    void merge(Display display, ILorrotorProfile profile, boolean clear);

}
