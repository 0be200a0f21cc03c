/*
 * Contract for each class contributed to the repository types extension point;
 * MylynRepositoryTypeInfo keeps only created objects that implement it. The constants name the
 * child element and its attribute that list the features a repository type needs.
 */
package com.lorrotor.yim.provisioning.mylynbuilds.internal.extensioninfo;

import com.lorrotor.yim.provisioning.mylynbuilds.internal.MylynBuildItem;
import com.lorrotor.yim.provisioning.mylynbuilds.internal.MylynQueryDialog;

import java.io.IOException;
import java.util.Collection;

import org.eclipse.swt.widgets.Composite;

/**
 * Definition of the extension, that is called when the dialog is needed.
 */
public interface IMylynRepositoryTypeDialog {
	// Parameter IDs
	public static final String MYLYN_EXTENSION_NAME =
		"com.lorrotor.yim.provisioning.mylynbuilds.MylynBuildsRepositoryTypes";
	
	/**
	 * Attribute of each required_feature child; missing or empty values are skipped when read.
	 */
	public static final String FEATURE_ID = "featureId";
	public static final String REQUIRED_FEATURE = "required_feature";
	
	public void createDialogContent(Composite parent);
	public MylynBuildItem[] getResult() throws IOException;
	public Collection<String> getRequiredFeatures(String featureId);
	public void setDialog(MylynQueryDialog dialog);
}
