package com.lorrotor.yim.provisioning;

import com.lorrotor.model.ILorrotorProfileConfiguration;
import com.lorrotor.yim.ui.base.templates.IEditInstallState;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Simple interface for implementations of a profile customizer that should be
 * added to the page for creating profiles.
 */
public interface IProfileCustomizerPage {


	/**
	 * Creates the controls needed for the customization.
	 * 
	 * @param parent
	 *            the parent to create the page for.
	 * @return the created control.
	 */
	public Control createControl(Composite parent);

	/**
	 * Triggers a change of the input for the hosting container. Can typically
	 * be directly called from the various listeners of the available input
	 * fields to synchronize the internal state with the editor.
	 */
	public void triggerChanged();

	/**
	 * Sets the customization data displayed on this page.
	 * 
	 * @param customization
	 *            may not be null.
	 */
	public void setCustomization(ILorrotorProfileConfiguration customization);

	/**
	 * Returns the currently set customization object.
	 * 
	 * @return the customization, never null.
	 */
	public ILorrotorProfileConfiguration getCustomization();

	/**
	 * Returns the identifiers of required features for this
	 * IProfileCustomizerPage.
	 * 
	 * @return the required features, never null.
	 */
	public String[] getRequiredFeatureIds();

	/**
	 * Allows the creator to specify if the page is read only.
	 * 
	 * @param readOnly
	 *            use true for readonly mode, false for edit mode.
	 */
	public void setReadOnly(boolean readOnly);

	/**
	 * Returns the status of the currently displayed or computed result.
	 * 
	 * @return the status of this customization page.
	 */
	public IStatus getStatus();

	/**
	 * Merges the given object into the internal customization object.
	 * 
	 * @param customization
	 *            may not be null.
	 */
	void mergeCustomizations(ILorrotorProfileConfiguration customization);

	/**
	 * Merges the given object into the internal customization object. If
	 * {@code sendDirtyNotification} is false does not notify the editor of this
	 * change.
	 */
	void mergeCustomization(ILorrotorProfileConfiguration customization, boolean sendDirtyNotification);
	
	/**
	 * Clears any input in the input page, e.g. uncheck all selections in the
	 * required features tree.
	 */
	public void clear();

	/**
	 * Updates the current set of required features in this page.
	 * 
	 * @param featureIds
	 *            may not be null.
	 */
	public void setRequiredFeatureIds(String[] featureIds);

	/**
	 * Sets the environment this customization page is used in allowing pages to
	 * trigger the installation of feature ids using the API defined by
	 * {@link IEditInstallState}.
	 * 
	 * @param env
	 *            may not be null.
	 */
	public void setInstallationEnvironment(IEditInstallState env);

	/**
	 * Returns the identifier of this profile customizer instance.
	 * 
	 * @return the string identifier, may not be null or empty.
	 */
	public String getId();

}
