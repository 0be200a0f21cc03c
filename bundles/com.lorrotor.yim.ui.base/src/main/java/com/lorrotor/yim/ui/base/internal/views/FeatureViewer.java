/*
 * Read-only detail panel whose setInput overloads show an installable, group, profile or profile
 * customization in non-editable fields on a six-column grid. Every overload clears all fields
 * first and then fills only what its input offers, so switching between input types leaves no
 * stale values. The provider and environment fields and the popularity image are reset by clear,
 * but no overload here fills them.
 */
package com.lorrotor.yim.ui.base.internal.views;

import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.views.scenario.IGroup;
import com.lorrotor.yim.ui.base.internal.views.schedule.ProfileCustomization;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class FeatureViewer extends Composite 
{
	private static final String EMPTY_STRING = "";
	private Text txtName;
	private Text txtProvider;
	private Text txtID;
	private Text txtVersion;
	private Text txtEnvironment;
	private Label lblPopularity;

	FeatureViewer(Composite parent)
	{
		super(parent, SWT.NONE);
		setLayout(new GridLayout(6, false));

		// Creation order decides grid placement. Name (a caption plus three cells) and popularity
		// (a caption plus one cell) together fill the six columns of the first row.
		createNameBlock(4);
		createPopularityBlock(2);
		
		createIdBlock();
		createProviderBlock();
		createVersionBlock(4);
		createEnvironmentBlock();
	}
	
	
	/**
	 * An installable shows only its id and version; the name field stays blank.
	 */
	public void setInput(ILorrotorInstallable installable)
	{
		clear();
		String id = installable.getId();
		txtID.setText(id);
		txtVersion.setText(installable.getVersion().toString());
	}

	
	void setInput(IGroup input)
	{
		clear();
		txtName.setText(input.getName());
		txtID.setText(input.getId());
	}
	
	
	public void setInput(ILorrotorProfile scenario)
	{
		clear();
		txtName.setText(scenario.getName());
		txtID.setText(scenario.getId());
	}
	
	
	/**
	 * A customization has no id here, so its toString value becomes the name.
	 */
	public void setInput(ProfileCustomization keyValue)
	{
		clear();
		txtName.setText(keyValue.toString());
	}
	

	/**
	 * The span includes the caption label, so the value takes span - 1 cells; span 2 gives it one
	 * cell.
	 */
	private void createPopularityBlock(int span)
	{
		Label lblName = new Label(this, SWT.NONE);
		lblName.setText("Popularity:");
		lblPopularity = new Label(this, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = span - 1;
		lblPopularity.setLayoutData(gridData);
	}
		
	/**
	 * With span 4, the read-only name field covers three cells after its caption.
	 */
	private void createNameBlock(int span)
	{
		Label lblName = new Label(this, SWT.NONE);
		lblName.setText(UITexts.featureViewer_name);
		txtName = new Text(this, SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = span - 1;
		txtName.setLayoutData(gridData);
		txtName.setEditable(false);
	}
	
	
	private void createIdBlock()
	{
		Label lblID = new Label(this, SWT.NONE);
		lblID.setText(UITexts.featureViewer_id);
		txtID = new Text(this, SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		txtID.setLayoutData(gridData);
		txtID.setEditable(false);
	}

	private void createProviderBlock()
	{
		Label lblProvider = new Label(this, SWT.NONE);
		lblProvider.setText(UITexts.featureViewer_provider);
		txtProvider = new Text(this, SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		txtProvider.setLayoutData(gridData);
		txtProvider.setEditable(false);
	}

	
	/**
	 * Unlike the other value fields, the version field is top-aligned within its cell.
	 */
	private void createVersionBlock(int span)
	{
		Label lblVersion = new Label(this, SWT.NONE);
		lblVersion.setText(UITexts.featureViewer_version);
		txtVersion = new Text(this, SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = span - 1;
		gridData.verticalAlignment = SWT.TOP;
		txtVersion.setLayoutData(gridData);
		txtVersion.setEditable(false);
	}

	
	private void createEnvironmentBlock()
	{
		Label label = new Label(this, SWT.NONE);
		label.setText(UITexts.featureViewer_environment);
		// The environment value is right-aligned within its field.
		txtEnvironment = new Text(this, SWT.SINGLE | SWT.RIGHT);
		txtEnvironment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtEnvironment.setEditable(false);
	}


	/**
	 * Resets every value widget and removes the popularity image, so each setInput starts from a
	 * blank panel.
	 */
	private void clear()
	{
		txtName.setText(EMPTY_STRING);
		txtID.setText(EMPTY_STRING);
		txtVersion.setText(EMPTY_STRING);
		txtProvider.setText(EMPTY_STRING);
		txtEnvironment.setText(EMPTY_STRING);
		lblPopularity.setImage(null);
	}
	
}
