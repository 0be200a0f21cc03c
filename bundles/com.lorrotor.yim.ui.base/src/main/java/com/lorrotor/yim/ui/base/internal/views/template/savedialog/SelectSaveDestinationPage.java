/*
 * Lets the user choose between saving a profile as a self-contained local file or sharing it on
 * the server, and keeps the choices in fields that callers read through the public getters.
 * createControl makes a host composite, and createUI builds all widgets inside it; the login link
 * calls createUI again after authentication, so it disposes the old widgets first. The local/share
 * radio buttons exist only when the server configuration allows local profiles; otherwise the page
 * is forced into share mode. Text and selection listeners copy widget state into fields and ask
 * the wizard container to refresh its buttons, and canFinish checks those fields for the current
 * mode.
 */
package com.lorrotor.yim.ui.base.internal.views.template.savedialog;

import com.lorrotor.model.ITeam;
import com.lorrotor.model.ILorrotorConfiguration;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.User;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.model.persistence.OfflineConfiguration;
import com.lorrotor.model.persistence.OfflineException;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.ui.base.AuthenticatingAction;
import com.lorrotor.yim.ui.base.internal.util.BrowserUtil;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * Select if the input is saved on local file or to Monsoon server.
 *
 */
@SuppressWarnings("restriction")
public class SelectSaveDestinationPage extends WizardPage {
    /**
     * Page name passed to the WizardPage constructor.
     */
    public static final String PAGE_ID = "selectDestinationPage";

    private Button saveLocalButton;
    private Text filePathText;
    private Button btnBrowse;
    private Button shareButton;
    /**
     * True while the local-file mode is active; it decides which path getLocalFilePath returns and
     * which branch canFinish checks.
     */
    private boolean saveLocally;
    private String localFilePath;

    private final String profileName;

    /**
     * The end of createUI sets this to the inverse of saveLocally; getSaveConnectedFile reports
     * true only while it holds.
     */
    private boolean share = false;
    /**
     * State of the linked-file checkbox; createUI writes it back into the new checkbox, so a
     * rebuild keeps the user's choice.
     */
    private boolean saveConnectedFile = false;

    private Text profileNameText;
    private Text profileFolderText;
    private Button folderBrowseButton;
    private Label fileLocationLabel;
    private Label profileNameLabel;
    private Label profileFolderLabel;
    private Label profileDescriptionLabel;
    private Text profileDescriptionText;
    private Label profileTeamLabel;
    private CCombo profileTeamsCombo;

    private Button sharedProfileBrowse;

    private Button createLinkedFileBtn;
    
    /**
     * Teams in combo order, with the public team at index 0, so a combo selection index maps
     * straight into this array; it stays null while not authenticated.
     */
    private ITeam[] teams;
    /**
     * Starts null and only gets a value once the name text is modified; folder and description
     * start as empty strings.
     */
    private String sharedProfileName;
    private String sharedProfileFolder = "";
    private String sharedProfileDescription = "";
    private ITeam sharedProfileTeam;

    private final IMonsoon monsoon;

    private Label localLinkFileLocationLabel;
    private Text localLinkFileLocationText;
    /**
     * Linked-file path, filled from its text field or the save dialog; getLocalFilePath returns it
     * in share mode.
     */
    protected String localLinkFileLocation;
    
    private Button localLinkFileLocationBrowse;
    
    /**
     * Stays false unless the server configuration can be read and does not disable local profiles.
     */
    private boolean allowLocalProfiles = false;

    /**
     * Set when an existing shared profile is picked through Browse; editing the fields afterwards
     * does not clear it.
     */
    protected ILorrotorProfile replacementProfile;

    /**
     * Kept so the login action can rebuild the page inside the same composite.
     */
    private Composite mainComposite;
    
    /**
     * Create the page.
     * 
     * @param profileName
     */
    public SelectSaveDestinationPage(String profileName, IMonsoon monsoon) {
        super(PAGE_ID);

        this.profileName = profileName;
        this.monsoon = monsoon;

        setTitle("Save your Profile");
        setDescription("Select if you want to share your Profile or save it locally only");
        try {
            // On OfflineException this assignment never runs, so allowLocalProfiles stays false
            // and the page shows only the share layout.
            allowLocalProfiles = !monsoon.getConfiguration().getDisableLocalProfiles();
        } catch (OfflineException e) {
            // If the monsoon server is offline, then don't allow local profiles.
        }
    }

    /**
     * Create contents of the wizard.
     * 
     * @param parent
     */
    @Override
    public void createControl(Composite parent) {
        mainComposite = new Composite(parent, SWT.NONE);
        mainComposite.setLayout(new GridLayout());
        createUI(mainComposite);
    }

    /**
     * Disposes any earlier children before building, so a second call after login replaces the
     * widgets instead of adding a second set beside them.
     */
    private void createUI(Composite parent) {
        

        
        for (Control control : parent.getChildren()) {
            control.dispose();
        }
        Composite container = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(container);
        
        
        // Registers the new container as the page control, replacing the one disposed on a
        // rebuild.
        setControl(container);
        // Three columns per row: label, field, button; shorter rows pad with empty labels or span
        // all three.
        container.setLayout(new GridLayout(3, false));

        // radio buttons to choose between saving locally and sharing
        if (allowLocalProfiles) {
            saveLocalButton = new Button(container, SWT.RADIO);
            saveLocalButton.setText("Save local, self-contained profile");
            saveLocalButton.setSelection(true);

            GridDataFactory.fillDefaults().span(3, 1).applyTo(saveLocalButton);

            createFileSelector(container);

            shareButton = new Button(container, SWT.RADIO);
            shareButton.setText("Share profile");
            shareButton.setSelection(false);

            GridDataFactory.fillDefaults().span(3, 1).applyTo(shareButton);

            // In SWT, radio buttons with the same parent deselect each other, and both the old and
            // the new button get a selection event, so this one listener runs whichever radio the
            // user picks.
            saveLocalButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Reads both radios, so saveLocally and share always reflect the current pair.
                    saveLocally = saveLocalButton.getSelection();
                    setShare(shareButton.getSelection());
                    setFeedback(saveLocally);
                    enableLocalProfileArea(saveLocally);
                    enableSharedProfileArea(!saveLocally);

                    getWizard().getContainer().updateButtons();
                }
            });
        }

        // Built in both layouts, so the enable methods below can always reach its widgets.
        createShareProfileArea(container);

        /**
         * Save locally by default, unless local profiles are not allowed
         */
        saveLocally = true;
        // setFeedback runs before the enable calls because it clears the error message; the
        // offline or not-logged-in errors set afterwards stay visible.
        setFeedback(allowLocalProfiles);
        if(allowLocalProfiles){
        	enableLocalProfileArea(saveLocally);
        	enableSharedProfileArea(!saveLocally);
        }else {
        	enableSharedProfileArea(true);
        	enableLocalProfileArea(false);
        	saveLocally = false;
        }
        // After every build, share is the inverse of saveLocally.
        setShare(!saveLocally);
    }

    /**
     * The local widgets are created only when allowLocalProfiles is true; the guard keeps their
     * null fields from being touched.
     */
    private void enableLocalProfileArea(boolean enableLocal) {
    	if(allowLocalProfiles){
    		fileLocationLabel.setEnabled(enableLocal);
    		filePathText.setEnabled(enableLocal);
    		btnBrowse.setEnabled(enableLocal);
    	}
    }

    /**
     * A request to enable is checked first: the server must answer a ping and then report an
     * authenticated user. For example, enabled true, ping true and not authenticated gives
     * enableArea false and "Not logged in.". Disabling skips both checks.
     */
    private void enableSharedProfileArea(boolean enabled) {
        boolean enableArea = enabled;
        if (enabled) {
            enableArea = checkIsOnline();
            if (!enableArea) {
                setErrorMessage("Cannot connect to the Lorrotor server.");
            } else {
                enableArea = checkIsLoggedIn();
                if (!enableArea) {
                    setErrorMessage("Not logged in.");
                }
            }
        }
        sharedProfileBrowse.setEnabled(enableArea);
        profileNameLabel.setEnabled(enableArea);
        profileNameText.setEnabled(enableArea);
        profileFolderLabel.setEnabled(enableArea);
        profileFolderText.setEnabled(enableArea);
        folderBrowseButton.setEnabled(enableArea);
        profileDescriptionLabel.setEnabled(enableArea);
        profileDescriptionText.setEnabled(enableArea);
        profileTeamsCombo.setEnabled(enableArea);
        profileTeamLabel.setEnabled(enableArea);
        
        // The link-file widgets need both the enabled area and the ticked checkbox.
        createLinkedFileBtn.setEnabled(enableArea);
        localLinkFileLocationLabel.setEnabled(enableArea && saveConnectedFile);
        localLinkFileLocationText.setEnabled(enableArea && saveConnectedFile);
        localLinkFileLocationBrowse.setEnabled(enableArea && saveConnectedFile);
        
        

    }

    /**
     * Uses the monsoon from the plugin's operation manager, not the instance given to the
     * constructor; checkIsOnline does the same.
     */
    private boolean checkIsLoggedIn() {
        return YimPlugin.getOperationManager().getMonsoon().isAuthenticated();
    }

    private boolean checkIsOnline() {
        return YimPlugin.getOperationManager().getMonsoon().ping();
    }

    /**
     * GridLayout places widgets in creation order, so rows are built in sequence: optional login
     * row, team row, optional team-creation row, name, folder, description, linked-file checkbox
     * and link-file row. Each row fills all three columns.
     */
    private void createShareProfileArea(final Composite parent) {
        if (!monsoon.isAuthenticated()) {
            createLoginLink(parent);
        }
        profileTeamLabel = new Label(parent, SWT.NONE);
        profileTeamLabel.setText("Team:");
        profileTeamsCombo = new CCombo(parent, SWT.BORDER | SWT.READ_ONLY);
        profileTeamsCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The combo items were added in the same order as the teams array, so the
                // selection index picks the matching team.
                sharedProfileTeam = teams[profileTeamsCombo.getSelectionIndex()];
            }
 
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
        // Adds items only when authenticated; otherwise the combo stays empty and teams stays
        // null.
        fillTeamCombo(profileTeamsCombo);
        // Empty label filling the third column of the team row.
        new Label(parent, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(profileTeamLabel);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(profileTeamsCombo);

        // One item or fewer means only the public team was added, so the user is in no other team
        // and a team-creation link is offered.
        if (monsoon.isAuthenticated() && profileTeamsCombo.getItemCount() <= 1) {
            createTeamsLink(parent);
        }
        
        
        profileNameLabel = new Label(parent, SWT.NONE);
        profileNameLabel.setText("Profile name:");
        profileNameText = new Text(parent, SWT.BORDER);
        profileNameText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                sharedProfileName = profileNameText.getText();
                getWizard().getContainer().updateButtons();
            }
        });
        sharedProfileBrowse = new Button(parent, SWT.PUSH);
        sharedProfileBrowse.setText("Browse...");

        sharedProfileBrowse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // true here and false in the folder Browse choose between the dialog's two modes;
                // both are scoped to the currently selected team.
                SharedProfileSelectionDialog profileSelection = new SharedProfileSelectionDialog(parent.getShell(), true, sharedProfileTeam);
                int result = profileSelection.open();
                if (result == Window.OK) {
                    ILorrotorProfile lorrotorProfile = profileSelection.getSelectedProfile();
                    // Setting the texts fires their modify listeners, so the shared name, folder
                    // and description fields update too.
                    profileDescriptionText.setText(lorrotorProfile.getDescription());
                    profileNameText.setText(lorrotorProfile.getName());
                    profileFolderText.setText(lorrotorProfile.getFolder());
                    replacementProfile = lorrotorProfile;
                }
            }
        });
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(profileNameLabel);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(profileNameText);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(sharedProfileBrowse);
        
        profileFolderLabel = new Label(parent, SWT.NONE);
        profileFolderLabel.setText("Folder:");
        profileFolderText = new Text(parent, SWT.BORDER);
        profileFolderText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                sharedProfileFolder = profileFolderText.getText();
                getWizard().getContainer().updateButtons();

            }
        });
        folderBrowseButton = new Button(parent, SWT.PUSH);
        folderBrowseButton.setText("Browse...");

        folderBrowseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                SharedProfileSelectionDialog folderSelection = new SharedProfileSelectionDialog(parent.getShell(), false, sharedProfileTeam);
                int result = folderSelection.open();
                if (result == Window.OK) {
                    String folder = folderSelection.getSelectedFolder();
                    profileFolderText.setText(folder);
                }
            }
        });
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(profileFolderLabel);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(profileFolderText);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(folderBrowseButton);

        
        profileDescriptionLabel = new Label(parent, SWT.NONE);
        profileDescriptionLabel.setText("Description:");
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(profileDescriptionLabel);
        profileDescriptionText = new Text(parent, SWT.WRAP | SWT.BORDER);
        profileDescriptionText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                sharedProfileDescription = profileDescriptionText.getText();
                getWizard().getContainer().updateButtons();
            }
        });
        // Fills the third column of the description row.
        Label spacer = new Label(parent, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(profileDescriptionText);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(spacer);
        
        createLinkedFileBtn = new Button(parent, SWT.CHECK);
        createLinkedFileBtn.setText("Create a local linked file.");
        createLinkedFileBtn.setToolTipText("Creates a file on your local machine that references this profile. This file can be used to launch the profile in the future.");
        createLinkedFileBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Enables the link-file row directly from the checkbox, without the online and
                // login checks in enableSharedProfileArea.
                saveConnectedFile = createLinkedFileBtn.getSelection();
                localLinkFileLocationLabel.setEnabled(saveConnectedFile);
                localLinkFileLocationText.setEnabled(saveConnectedFile);
                localLinkFileLocationBrowse.setEnabled(saveConnectedFile);
                getWizard().getContainer().updateButtons();
            };
            
        });
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER)
                .span(3, 1).applyTo(createLinkedFileBtn);
        
        localLinkFileLocationLabel = new Label(parent, SWT.NONE);
        localLinkFileLocationLabel.setText("Link File:");
        localLinkFileLocationLabel.setToolTipText("Creates a file on your local machine that references this profile. This file can be used to launch the profile in the future.");
        localLinkFileLocationText = new Text(parent, SWT.BORDER);
        localLinkFileLocationText.setToolTipText("Creates a file on your local machine that references this profile. This file can be used to launch the profile in the future.");
        localLinkFileLocationText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                localLinkFileLocation = localLinkFileLocationText.getText();
                getWizard().getContainer().updateButtons();
            }
        });
        localLinkFileLocationBrowse = new Button(parent, SWT.PUSH);
        localLinkFileLocationBrowse.setText("Browse...");
        localLinkFileLocationBrowse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.SAVE
                        | SWT.SHEET);
                fileDialog.setFilterExtensions(new String[] { "*.lorrotor" });
                // Suggests a file name from the profile name. For example, "demo" becomes
                // "demo.lorrotor"; an empty name falls back to the "*.lorrotor" pattern.
                if (!profileName.equals("")) {
                    fileDialog
                            .setFileName(new StringBuilder(profileName)
                                    .append(".lorrotor").toString());
                } else {
                    fileDialog.setFileName("*.lorrotor");
                }
                // Asks the dialog to confirm before an existing file is overwritten.
                fileDialog.setOverwrite(true);
                String result = fileDialog.open();
                if (result != null) {
                    localLinkFileLocationText.setText(result);
                    localLinkFileLocation = result;
                    getWizard().getContainer().updateButtons();
                }
            }
        });
        
        // Reapplies the stored checkbox state and the matching enablement, so a rebuild after
        // login keeps the earlier choice.
        createLinkedFileBtn.setSelection(saveConnectedFile);
        localLinkFileLocationLabel.setEnabled(saveConnectedFile);
        localLinkFileLocationText.setEnabled(saveConnectedFile);
        localLinkFileLocationBrowse.setEnabled(saveConnectedFile);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(localLinkFileLocationText);

    }

    /**
     * Builds a row of empty label, link and empty label. A click queues an AuthenticatingAction on
     * the display; once a user is logged in it rebuilds the whole page and lays it out again, so
     * the team combo and the shared area reflect the new login.
     */
    private void createLoginLink(final Composite parent) {

        new Label(parent, SWT.NONE);
        final Link link = new Link(parent, SWT.NONE);
        link.setText("You must log in to save a shared profile.  <A>Log in here</A>");

        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                link.getDisplay().asyncExec(new AuthenticatingAction(YimPlugin.getLoginManager(), link.getShell()) {
                    @Override
                    protected void runWithLoggedInUser(User user) {
                        createUI(mainComposite);
                        mainComposite.layout();
                    }
                });

            }
        });

        new Label(parent, SWT.NONE);
    }
    
	/**
	 * Reads the configuration, falling back to OfflineConfiguration when the server is offline,
	 * and adds the row only when both the link and its text are set.
	 */
	private void createTeamsLink(final Composite parent) {

		ILorrotorConfiguration configuration;
		try {
			configuration = monsoon.getConfiguration();
		} catch (OfflineException e1) {
			configuration = new OfflineConfiguration();
		}
		
		if (configuration.getTeamCreationLink() == null || configuration.getTeamCreationText() == null) {
			return;
		}

		final String teamCreationLink = configuration.getTeamCreationLink();

		new Label(parent, SWT.NONE);
		final Link upsellLink = new Link(parent, SWT.NONE);
		// The text is wrapped in an anchor so the whole label is clickable.
		upsellLink.setText("<A>" + configuration.getTeamCreationText()
				+ "</A>");

		upsellLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				BrowserUtil.openLink(teamCreationLink, parent.getShell());

			}
		});

		new Label(parent, SWT.NONE);
	}

    /**
     * Inserts the public team at index 0 of the list from getTeams and selects it by default. For
     * example, user teams [A, B] give [Public, A, B], the combo shows Public, and
     * sharedProfileTeam is Public.
     */
    private void fillTeamCombo(CCombo profileTeamCombo) {
        if (monsoon.isAuthenticated()) {
            User user = monsoon.getUser();
            List<ITeam> teams = monsoon.getTeams(user);
            ITeam publicTeam = monsoon.getPublicTeam();
            teams.add(0, publicTeam);
            this.teams = teams.toArray(new ITeam[teams.size()]);
            for (ITeam team : teams) {
                profileTeamCombo.add(team.getName());
            }
            profileTeamCombo.setText(this.teams[0].getName());
            sharedProfileTeam = this.teams[0];
        }
    }

    /**
     * Local-file row: label, path text and Browse button.
     */
    private void createFileSelector(final Composite parent) {
		
        fileLocationLabel = new Label(parent, SWT.NONE);
        fileLocationLabel.setText("Local File:");

        filePathText = new Text(parent, SWT.BORDER);
        filePathText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                getWizard().getContainer().updateButtons();
            }
        });

        // Copies the typed path into localFilePath, which getLocalFilePath returns in local mode.
        filePathText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                setLocalFilePath(filePathText.getText());
                getWizard().getContainer().updateButtons();
            }
        });

        btnBrowse = new Button(parent, SWT.NONE);
        btnBrowse.setText("Browse...");
        btnBrowse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(parent.getShell(), SWT.SAVE | SWT.SHEET);
                dialog.setFilterExtensions(new String[] {"*.lorrotor"});
                // Same naming rule as the link-file dialog: the profile name plus ".lorrotor", or
                // the pattern when the name is empty.
                if (!profileName.equals("")) {
                    dialog.setFileName(new StringBuilder(profileName).append(".lorrotor").toString());
                } else {
                    dialog.setFileName("*.lorrotor");
                }
                dialog.setOverwrite(true);
                String open = dialog.open();
                if (open != null) {
                    filePathText.setText(open);
                    setLocalFilePath(filePathText.getText());
                }
            }
        });

        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).applyTo(filePathText);
    }

    /**
     * set the message based on the selected radio button
     */
    private void setFeedback(boolean local) {
        setErrorMessage(null);
        if (!local) {
            setDescription("Save this Lorrotor profile online to shared with others.");
        } else {
            setDescription("Create a Lorrotor profile in a self-contained local file.");
        }
    }

    /**
     * This page has no next page.
     */
    @Override
    public IWizardPage getNextPage() {
        // A null next page makes this the last page of the wizard.
        return null;
    }

    private void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    /**
     * Returns the local file path in local mode and the linked-file path in share mode; either may
     * be null if nothing was entered.
     */
    public String getLocalFilePath() {
        if (saveLocally)
            return localFilePath;
        else
            return localLinkFileLocation;
    }

    private void setShare(boolean share) {
        this.share = share;
    }

    public boolean isShare() {
        return share;
    }

    public boolean isSaveLocally() {
        return saveLocally;
    }

    /**
     * required fields must be set to continue with <DONE>
     */
    public boolean canFinish() {
        // Local mode with a path needs it non-blank; "  " trims to length 0, so the result is
        // false with the "All fields are required." message. Local mode with a null path falls to
        // the final else and returns false. Share mode needs a non-blank profile name, plus a
        // non-empty link path when the checkbox is ticked; folder, description and team are not
        // checked.
        setMessage(null);
        setMessage(saveLocally ? "Create a Lorrotor profile in a self-contained local file. " : "Save this Lorrotor profile online to shared with others. ");
        if (saveLocally && getLocalFilePath() != null) {
            boolean result = isSaveLocally() && getLocalFilePath().trim().length() > 0;
            if (!result) {
                setMessage("Create a Lorrotor profile in a self-contained local file. \nAll fields are required.");
            }
            return result;
        } else if (!saveLocally) {
            boolean result = profileNameText.getText() != null && profileNameText.getText().trim().length() > 0 && (!saveConnectedFile || (saveConnectedFile && (localLinkFileLocation != null && !localLinkFileLocation.isEmpty())));
            if (!result) {
                setMessage("Save this Lorrotor profile online to shared with others. \nAll fields are required.");
            }
            return result;
        } else {
            return false;
        }
    }

    public String getProfileFolder() {
        return sharedProfileFolder;
    }

    public String getProfileName() {
        return sharedProfileName;
    }

    public String getProfileDescription() {
        return sharedProfileDescription;
    }

    public ITeam getTeam() {
        return sharedProfileTeam;
    }
    
    public boolean isLaunch() {
        return false;
    }

    public ILorrotorProfile getReplacementProfile() {
        return this.replacementProfile;
    }

    /**
     * True only when the checkbox is ticked and share mode is active, so a box left ticked before
     * switching to local mode reports false.
     */
    public boolean getSaveConnectedFile() {
        if(saveConnectedFile && share)
            return true;
        else
            return false;
    }
}
