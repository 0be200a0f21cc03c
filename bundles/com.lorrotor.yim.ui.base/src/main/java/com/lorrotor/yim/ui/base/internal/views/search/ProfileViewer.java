/*
 * Shows one profile in a scrolled form: a header row of caption and value labels, and a
 * "Components" section holding a table of the profile's components with a count below it. The
 * constructor builds all widgets once through createUI; setInput only refills texts and table
 * input, so the same viewer can show a different profile later. The FormToolkit and form are
 * created with this composite and disposed by its dispose listener, which releases the toolkit's
 * colors and resources together with the widget.
 */
package com.lorrotor.yim.ui.base.internal.views.search;

import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.SliceID;
import com.lorrotor.model.LorrotorProfile.UpdateStrategy;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.osgi.framework.Version;

public class ProfileViewer extends Composite {

	private ScrolledForm form;
	private FormToolkit formToolkit;
	private Label profileLabelNameText;
	private Label profileNameText;
	private Label profileLabelVersionText;
	private Label profileVersionText;
	private Label teamLabelProfilesText;
	private Label teamProfilesText;
	private TableViewer profileComponentTable;
	private Label profileComponentSizeLabel;

	public ProfileViewer(Composite parent) {
		super(parent, SWT.BORDER);
		setLayout(new FillLayout());
		createUI();
		// FormToolkit is not a widget and is not disposed with its parent, so the listener
		// releases it explicitly when this composite goes away.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if(form != null) form.dispose();
				if(formToolkit != null) formToolkit.dispose();
			}
		});
	}
	
	private void createUI() {
		// Form - Body - Composite
		formToolkit = new FormToolkit(getDisplay());

		form = formToolkit.createScrolledForm(this);
		formToolkit.decorateFormHeading(form.getForm());

		form.getBody().setLayout(new GridLayout(1, true));

		// Form - Body - Composite - Composite
		Composite profileInformationComposite = formToolkit.createComposite(form.getBody());
		// Six columns hold three caption and value pairs on one row; each pair after the first is
		// set apart by a horizontal indent of 15 on its caption.
		GridLayoutFactory.swtDefaults().numColumns(6).equalWidth(false).applyTo(profileInformationComposite);

		// Captions start empty and get their text and title color only when setInput runs.
		profileLabelNameText = formToolkit.createLabel(profileInformationComposite, "");
		profileNameText = formToolkit.createLabel(profileInformationComposite, "");
		profileLabelVersionText = formToolkit.createLabel(profileInformationComposite, "");
		profileVersionText = formToolkit.createLabel(profileInformationComposite, "");
		teamLabelProfilesText = formToolkit.createLabel(profileInformationComposite, "");
		teamProfilesText = formToolkit.createLabel(profileInformationComposite, "");

		GridDataFactory.fillDefaults().indent(0, 0).applyTo(profileLabelNameText);
		GridDataFactory.fillDefaults().indent(0, 0).applyTo(profileNameText);
		GridDataFactory.fillDefaults().indent(15, 0).applyTo(profileLabelVersionText);
		GridDataFactory.fillDefaults().indent(0, 0).applyTo(profileVersionText);
		GridDataFactory.fillDefaults().indent(15, 0).applyTo(teamLabelProfilesText);
		GridDataFactory.fillDefaults().indent(0, 0).applyTo(teamProfilesText);
		GridDataFactory.fillDefaults().span(1, 1).applyTo(profileInformationComposite);

		
		Section componentSection = formToolkit.createSection(form.getBody(), Section.TITLE_BAR);
		componentSection.setText("Components");
		componentSection.setDescription("Components in this profile");
		componentSection.setLayout(new FillLayout());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(componentSection);

		Composite componentComposite = formToolkit.createComposite(componentSection, SWT.WRAP);
		GridLayoutFactory.fillDefaults().numColumns(1).margins(10, 10).equalWidth(false)
			.applyTo(componentComposite);

		Composite componentTableComposite = createComponentList(formToolkit, componentComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(componentTableComposite);
		componentSection.setClient(componentComposite);
	}

	
	private Composite createComponentList(FormToolkit formToolkit, Composite parent) {
		Composite tableComposite = formToolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(tableComposite);
		final Table table = formToolkit.createTable(tableComposite, SWT.NONE);

		profileComponentTable = new TableViewer(table);
		profileComponentTable.setContentProvider(new ArrayContentProvider());
		// An element implementing both interfaces shows its IMonsoonComponent id because that
		// check comes first; anything else falls back to LabelProvider's text, the element's
		// toString.
		profileComponentTable.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if(element instanceof IMonsoonComponent){
					IMonsoonComponent component = (IMonsoonComponent) element;
					return component.getId();
				}
				if(element instanceof ILorrotorInstallable){
					return ((ILorrotorInstallable)element).getId();
				}
				return super.getText(element);
			}
		});
		// Starts at zero and is rewritten by setProfileComponentsSize on each setInput.
		profileComponentSizeLabel = formToolkit.createLabel(tableComposite, "Components: 0");

		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.FILL).applyTo(profileComponentSizeLabel);

		return tableComposite;
	}	
	
	/**
	 * profile must not be null, and getComponents must return a collection the
	 * ArrayContentProvider accepts, whose size feeds the count label. The version text comes from
	 * getSliceAsString, so its preconditions hold here too.
	 */
	public void setInput(ILorrotorProfile profile){
		this.form.setText(profile.getName());
		setProfileName(profile.getName());
		profileComponentTable.setInput(profile.getComponents());
		setProfileComponentsSize(profile.getComponents().size());
		setProfileVersion(profile.getSliceID(), profile.getUpdateStrategy());
	}
	
	private void setProfileName(String teamName) {
		this.profileLabelNameText.setText("Profile:");
		this.profileLabelNameText.setForeground(this.formToolkit.getColors().getColor(IFormColors.TITLE));
		this.profileNameText.setText(teamName);
		// The header row is laid out again because the new text can be wider than the label's
		// previous size.
		this.profileNameText.getParent().layout();
	}

	private void setProfileVersion(SliceID version, UpdateStrategy updateStrategy) {
		this.profileLabelVersionText.setText("Eclipse Version:");
		this.profileLabelVersionText.setForeground(this.formToolkit.getColors().getColor(IFormColors.TITLE));
		this.profileVersionText.setText(getSliceAsString(version, updateStrategy));
		// The version labels share profileNameText's parent, so laying out that parent resizes
		// them as well.
		this.profileNameText.getParent().layout();
	}
	
	private void setProfileComponentsSize(int size) {
		this.profileComponentSizeLabel.setText("Components: " + size);
		this.profileComponentSizeLabel.getParent().layout();
	}

	/**
	 * version must be non-null for STICKY, CRITICAL, SERVICE and MINOR, and for the last three its
	 * ID must parse as an OSGi version. For an ID "3.7.2.v1", CRITICAL gives "3.7.2", SERVICE
	 * "3.7.x" and MINOR "3.x". ALL and MAJOR give "Latest", STICKY gives the SliceID's own
	 * toString, and a null or any other strategy gives an empty string.
	 */
	public String getSliceAsString(SliceID version, UpdateStrategy updateStrategy) {
		String version_s = "";
		if (UpdateStrategy.ALL.equals(updateStrategy)) {
			version_s = "Latest";
		} else if (UpdateStrategy.STICKY.equals(updateStrategy)) {
			version_s = version.toString();
		} else if (UpdateStrategy.CRITICAL.equals(updateStrategy)) {
			Version version_ = new Version(version.getID());
			version_s = version_.getMajor() + "." + version_.getMinor() + "." + version_.getMicro();
		} else if (UpdateStrategy.SERVICE.equals(updateStrategy)) {
			Version version_ = new Version(version.getID());
			version_s = version_.getMajor() + "." + version_.getMinor() + ".x";
		} else if (UpdateStrategy.MINOR.equals(updateStrategy)) {
			Version version_ = new Version(version.getID());
			version_s = version_.getMajor() + ".x";
		} else if (UpdateStrategy.MAJOR.equals(updateStrategy)) {
			version_s = "Latest";
		}
		
		return version_s;
	}
}
