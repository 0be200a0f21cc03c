/*
 * Shows one team's details in a bordered composite: a scrolled form whose heading carries the team
 * name and an avatar, a row of caption and value labels, and two side-by-side sections listing
 * member emails and team profiles. The constructor builds the widgets once through createUI, and
 * setInput fills them. Until setInput runs, the info row labels stay blank and both tables are
 * empty. setInput reads members and profiles through the operation manager's IMonsoon. When
 * getting the team database throws OfflineException, it shows empty lists with zero counts
 * instead. The form and its FormToolkit are disposed together with this composite.
 */
package com.lorrotor.yim.ui.base.internal.views.search;

import com.lorrotor.model.ITeam;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.IMonsoonTeamDB;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.gravatar.Gravatar;
import com.lorrotor.yim.ui.base.gravatar.GravatarDefaultImage;
import com.lorrotor.yim.ui.base.gravatar.GravatarRating;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class TeamViewer extends Composite {

	private ScrolledForm form;
	private Label profileSizeLabel;
	private TableViewer teamMemberTable;
	private TableViewer profileTable;
	private Label teamSizeLabel;

	private FormToolkit formToolkit;
	private Label teamNameText;
	private Label teamSizeText;
	private Label teamProfilesText;
	private Label teamLabelNameText;
	private Label teamLabelSizeText;
	private Label teamLabelProfilesText;
	/**
	 * Images made by getImage belong to this manager, which is bound to this composite and frees
	 * them when the composite is disposed, so callers must not dispose them themselves.
	 */
	private final LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources(), this);

	public TeamViewer(final Composite parent) {
		super(parent, SWT.BORDER);
		// FillLayout makes the single child, the scrolled form made in createUI, take the whole
		// area.
		setLayout(new FillLayout());
		createUI();
		// FormToolkit is not a widget, so it is not freed with this composite and must be disposed
		// here; the form is disposed first, while the toolkit still exists.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (form != null) {
					form.dispose();
				}
				formToolkit.dispose();
			}
		});
	}

    private void createUI() {
        formToolkit = new FormToolkit(getDisplay());
	    form = formToolkit.createScrolledForm(this);
	    formToolkit.decorateFormHeading(form.getForm());
        // Two equal-width columns: the info row spans both, and the member and profile sections
        // sit side by side below it.
        form.getBody().setLayout(new GridLayout(2, true));

        Composite teamInformationComposite = formToolkit.createComposite(form.getBody());
        // Six columns hold three caption/value pairs: team name, maximum members and maximum
        // profiles.
        GridLayoutFactory.swtDefaults().numColumns(6).equalWidth(false).applyTo(teamInformationComposite);

        // All six labels start empty; setTeamName, setMaxSize and setMaxProfiles fill captions and
        // values only when setInput runs.
        teamLabelNameText = formToolkit.createLabel(teamInformationComposite, "");
		teamNameText = formToolkit.createLabel(teamInformationComposite, "");
        teamLabelSizeText = formToolkit.createLabel(teamInformationComposite, "");
        teamSizeText = formToolkit.createLabel(teamInformationComposite, "");
        teamLabelProfilesText = formToolkit.createLabel(teamInformationComposite, "");
        teamProfilesText = formToolkit.createLabel(teamInformationComposite, "");
		GridDataFactory.fillDefaults().indent(0, 0).applyTo(teamLabelNameText);
		GridDataFactory.fillDefaults().indent(0, 0).applyTo(teamNameText);
		// A 15-pixel left indent separates each caption from the value of the pair before it.
		GridDataFactory.fillDefaults().indent(15, 0).applyTo(teamLabelSizeText);
		GridDataFactory.fillDefaults().indent(0, 0).applyTo(teamSizeText);
		GridDataFactory.fillDefaults().indent(15, 0).applyTo(teamLabelProfilesText);
		GridDataFactory.fillDefaults().indent(0, 0).applyTo(teamProfilesText);
		// Spanning both body columns puts the info row above the two sections.
		GridDataFactory.fillDefaults().span(2,1).applyTo(teamInformationComposite);

		Section teamSection = formToolkit.createSection(form.getBody(), Section.TITLE_BAR);
		teamSection.setText("Team Members");
		teamSection.setDescription("Members of this team");
		teamSection.setLayout(new FillLayout());

		Section profileSection = formToolkit.createSection(form.getBody(), Section.TITLE_BAR);
		profileSection.setText("Team Profiles");
		profileSection.setDescription("Team Profiles");
		profileSection.setLayout(new FillLayout());

		// Both sections grab extra space in both directions, so with equal columns they split the
		// width evenly.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(teamSection);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(profileSection);

		Composite teamMemberComposite = formToolkit.createComposite(teamSection, SWT.WRAP);
        GridLayoutFactory.fillDefaults().numColumns(1).margins(10, 10).equalWidth(false).applyTo(teamMemberComposite);
		Composite teamTableComposite = createTeamMemberList(formToolkit, teamMemberComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(teamTableComposite);

		Composite profileSectionCompsoite = formToolkit.createComposite(profileSection, SWT.WRAP);
        GridLayoutFactory.fillDefaults().numColumns(1).margins(10, 10).equalWidth(false).applyTo(profileSectionCompsoite);
		Composite profileTableComposite = createProfileList(formToolkit, profileSectionCompsoite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(profileTableComposite);

		// setClient makes each composite the section's content, which the section's FillLayout
		// then stretches.
		teamSection.setClient(teamMemberComposite);
		profileSection.setClient(profileSectionCompsoite);
	}

	/**
	 * Builds a 36-pixel avatar URL for the email, with a general-audience rating and an identicon
	 * default for unknown addresses, then loads it through the resource manager.
	 * createImageWithDefault yields a default image when loading fails. Only a
	 * MalformedURLException from building the URL leads to a null return, after the URL is
	 * printed.
	 */
	private Image getImage(final String email) {
		Gravatar gravatar = new Gravatar();
		gravatar.setSize(36);
		gravatar.setRating(GravatarRating.GENERAL_AUDIENCES);
		gravatar.setDefaultImage(GravatarDefaultImage.IDENTICON);
		String url = gravatar.getUrl(email);
		try {
			ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(new URL(url));
			return resources.createImageWithDefault(imageDescriptor);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.out.println(url);
		}
		return null;
	}

	/**
	 * Sets the caption with its title colour together with the value, then lays out the parent
	 * because a label does not resize itself when its text grows; setMaxSize and setMaxProfiles
	 * follow the same pattern.
	 */
	private void setTeamName(final String teamName) {
		teamLabelNameText.setText("Team:");
		teamLabelNameText.setForeground(formToolkit.getColors().getColor(IFormColors.TITLE));
		teamNameText.setText(teamName);
		teamNameText.getParent().layout();
	}

	private void setMaxSize(final String maxTeamSize) {
		teamLabelSizeText.setText("Maximum Number of Team Members:");
		teamLabelSizeText.setForeground(formToolkit.getColors().getColor(IFormColors.TITLE));
		teamSizeText.setText(maxTeamSize);
		teamSizeText.getParent().layout();
	}

	private void setMaxProfiles(final String maxProfiles) {
		teamLabelProfilesText.setText("Maximum Number of Profiles:");
		teamLabelProfilesText.setForeground(formToolkit.getColors().getColor(IFormColors.TITLE));
		teamProfilesText.setText(maxProfiles);
		teamProfilesText.getParent().layout();
	}

	/**
	 * Builds a one-column composite with the profile table above a right-aligned count label and
	 * stores both in fields. WorkbenchLabelProvider takes each profile's text and image from its
	 * workbench adapter.
	 */
	private Composite createProfileList(final FormToolkit formToolkit, final Composite parent) {
		Composite tableComposite = formToolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(tableComposite);
		Table table = formToolkit.createTable(tableComposite, SWT.NONE);
		profileTable = new TableViewer(table);
		profileTable.setContentProvider(new ArrayContentProvider());
		profileTable.setLabelProvider(new WorkbenchLabelProvider());
		profileSizeLabel = formToolkit.createLabel(tableComposite, "Profiles: 0");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).applyTo(profileSizeLabel);
		return tableComposite;
	}

	/**
	 * Same layout as createProfileList, for members. The label provider casts each element to
	 * String and fetches its avatar as an email, so the member input must hold only strings. Row
	 * text comes from LabelProvider's default, the element's toString.
	 */
	private Composite
			createTeamMemberList(final FormToolkit formToolkit, final Composite parent) {
		Composite tableComposite = formToolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(tableComposite);
		Table table = formToolkit.createTable(tableComposite, SWT.NONE);
		teamMemberTable = new TableViewer(table);
		teamMemberTable.setContentProvider(new ArrayContentProvider());
		teamMemberTable.setLabelProvider(new LabelProvider() {
			@Override
			public Image getImage(final Object element) {
				return TeamViewer.this.getImage((String) element);
			}
		});
		teamSizeLabel = formToolkit.createLabel(tableComposite, "Members: 0");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).applyTo(teamSizeLabel);
		return tableComposite;
	}

	/**
	 * Shows the actual count, e.g. "Members: 3" for three members, beside the maximum in the info
	 * row; the relayout lets the label grow.
	 */
	private void setTeamSize(final int size) {
		teamSizeLabel.setText("Members: " + size);
		teamSizeLabel.getParent().layout();
	}

	private void setNumberOfProfiles(final int size) {
		profileSizeLabel.setText("Profiles: " + size);
		profileSizeLabel.getParent().layout();
	}

	/**
	 * Fills every part of the view for the given team. The heading gets the team name and, only
	 * when the team has an email, its avatar. Member emails come from IMonsoon.getTeamMembers and
	 * profiles from the team's IMonsoonTeamDB. The online and offline paths set the same labels
	 * and counts.
	 */
	public void setInput(final ITeam team) {
		form.setText(team.getName());

		if (team.getEmail() != null) {
			form.setImage(getImage(team.getEmail()));
		}
		IMonsoon monsoon = YimPlugin.getOperationManager().getMonsoon();
		IMonsoonTeamDB teamDB;
		try {
			// getTeamDB is the only call guarded for OfflineException, and it runs first, so when
			// offline the method returns before asking for members.
			teamDB = monsoon.getTeamDB(team.getTeamID());
		} catch (OfflineException e) {
			// offline there are no members and profiles to show
			teamMemberTable.setInput(new Object[0]);
			profileTable.setInput(new Object[0]);
			setTeamName(team.getName());
			setMaxSize(Integer.toString(team.getMaxMembers()));
			setMaxProfiles(Integer.toString(team.getMaxProfiles()));
			setTeamSize(0);
			setNumberOfProfiles(0);
			return;
		}
		Collection<String> groupMembers = monsoon.getTeamMembers(team.getTeamID());
		List<ILorrotorProfile> groupProfiles = teamDB.getTeamProfiles();
		// The member collection is turned into an array while the profile list is passed as is;
		// ArrayContentProvider accepts both.
		teamMemberTable.setInput(groupMembers.toArray());
		profileTable.setInput(groupProfiles);

		setTeamName(team.getName());
		setMaxSize(Integer.toString(team.getMaxMembers()));
		setMaxProfiles(Integer.toString(team.getMaxProfiles()));
		setTeamSize(groupMembers.size());
        setNumberOfProfiles(groupProfiles.size());
	}

}
