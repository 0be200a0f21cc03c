/*
 * Collects the metadata for saving a template as a profile, either as a new profile with name,
 * folder, description and visibility, or as a replacement for one of the user's own profiles
 * picked from a combo. Every edit writes straight into the shared TemplateMetadataInfo and then
 * calls validate, which builds an IStatus for the active mode and pushes it to the IStatusUpdate
 * receiver. The two radio buttons switch modes through updateUI, which flips which controls are
 * enabled and sets the info's save-new flag. The constructor fills the fields from the info
 * through initialize before it adds the modify listeners, and ends with one validate so the
 * receiver gets a status from the start.
 */
package com.lorrotor.yim.ui.base.internal.views.template.savedialog;

import com.lorrotor.client.common.model.IScenario;
import com.lorrotor.model.ILorrotorProfile;
import com.lorrotor.model.LorrotorProfile;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.core.services.IProfileManager;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.YIMHelp;
import com.lorrotor.yim.ui.base.internal.actions.ScenarioNameValidator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class OverviewComposite extends Composite {

   /**
    * Shared with the caller and mutated in place by the listeners here; getInfo returns the same
    * object.
    */
   private final TemplateMetadataInfo info;
   /**
    * Replaced on every validate call; getStatus returns the most recent result.
    */
   private IStatus status = Status.OK_STATUS;
   private final Text txtDescr;
   private final Text txtFolder;
   private final Text txtName;
   private Button replaceButton;
   private ComboViewer comboViewer;
   private Button newProfile;
   /**
    * The same array is the combo viewer's input, so an index passed to comboSelect refers to this
    * order.
    */
   private ILorrotorProfile[] profilesInCombo;
   /**
    * Only IScenario selections are copied into the info, but validate runs in every case, so an
    * empty selection in replace mode still produces an error.
    */
   private final ISelectionChangedListener comboListener = new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
         IStructuredSelection ss = (IStructuredSelection) event.getSelection();
         Object element = ss.getFirstElement();
         if (element instanceof IScenario) {
            info.setReplacementProfile((IScenario) element);
         }
         validate();
      }
   };
   private final IStatusUpdate statusReceiver;
   private Button visibility;
   private final IOperationManager oma = YimPlugin.getOperationManager();

   public OverviewComposite(Composite parent, IStatusUpdate statusReceiver, final TemplateMetadataInfo info,
         IProfileManager profileManager) {
      super(parent, SWT.NONE);

      this.statusReceiver = statusReceiver;
      this.info = info;

      setLayout(new GridLayout(2, false));

      this.newProfile = new Button(this, SWT.RADIO);
      // The first radio button spans both columns, while the second radio button and the combo
      // share the next row.
      GridData newData = new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1);
      newProfile.setLayoutData(newData);
      newProfile.setText("Create new");

      this.replaceButton = new Button(this, SWT.RADIO);
      replaceButton.setText("Replace existing");

      SelectionAdapter listener = new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {
            updateUI();
         }
      };
      newProfile.addSelectionListener(listener);
      // A programmatic setSelection sends no selection event, so updateUI is not called here;
      // initialize sets the matching enablement directly.
      newProfile.setSelection(true);
      replaceButton.addSelectionListener(listener);

      // Read-only, so the user can only pick one of the listed profiles.
      Combo combo = new Combo(this, SWT.READ_ONLY);
      GridData listLayoutData = new GridData(GridData.FILL_HORIZONTAL);
      combo.setLayoutData(listLayoutData);
      comboViewer = new ComboViewer(combo);
      comboViewer.setContentProvider(new ArrayContentProvider());
      comboViewer.setLabelProvider(new WorkbenchLabelProvider());

      profilesInCombo = profileManager.getMyProfiles();
      comboViewer.setInput(profilesInCombo);
      comboViewer.addSelectionChangedListener(comboListener);

      Group dataGroup = new Group(this, SWT.NONE);
      dataGroup.setLayout(new GridLayout(1, false));
      GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
      dataGroup.setLayoutData(groupData);
      GridDataFactory gdfText = GridDataFactory.fillDefaults().grab(true, false);

      createLabel(dataGroup, UITexts.profileDialog_nameLabel);
      txtName = new Text(dataGroup, SWT.BORDER | SWT.SINGLE);
      txtName.setLayoutData(gdfText.create());
      // These literal texts are overwritten by initialize with the values from the info.
      txtName.setText("Profile Name");

      createLabel(dataGroup, UITexts.profileDialog_groupLabel);
      txtFolder = new Text(dataGroup, SWT.BORDER | SWT.SINGLE);
      txtFolder.setLayoutData(gdfText.create());
      txtFolder.addFocusListener(new SelectAllOnFocus(txtFolder.getText()));
      txtFolder.setText("My Profiles");

      createLabel(dataGroup, UITexts.profileDialog_descriptionLabel);
      txtDescr = new Text(dataGroup, SWT.BORDER | SWT.SINGLE);
      txtDescr.setLayoutData(gdfText.create());
      txtDescr.addFocusListener(new SelectAllOnFocus(txtDescr.getText()));
      txtDescr.setText("");

      Composite openSource = new Composite(dataGroup, SWT.NONE);
      this.visibility = new Button(openSource, SWT.CHECK);
      visibility.setText("Public Profile");
      visibility.setToolTipText("Accessible for anyone");

      new YIMHelp(
            YimPlugin.getOperationManager().getMonsoon()).addHelpButton(
            openSource,
            "com.lorrotor.yim.ui.base_openSourceProfile");

      // Two columns place the checkbox and the help button side by side.
      GridLayoutFactory.fillDefaults().numColumns(2).applyTo(openSource);

      openSource.setLayoutData(gdfText.create());

      visibility.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            boolean selected = visibility.getSelection();
            // Checked maps to OPEN and unchecked to PRIVATE.
            if (selected)
               info.setType(LorrotorProfile.Type.OPEN);
            else
               info.setType(LorrotorProfile.Type.PRIVATE);
         }
      });
      // Runs before the modify listeners exist, so its setText calls do not write back into the
      // info or trigger validation.
      initialize();
      // add listeners to modify controls
      txtFolder.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent event) {
            info.setGroup(txtFolder.getText());
            validate();
         }
      });

      txtDescr.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent event) {
            info.setDescription(txtDescr.getText());
            validate();
         }
      });

      txtName.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent event) {
            info.setName(txtName.getText());
            validate();
         }
      });

      // Reports an initial status, for example an error when the info supplies an empty
      // description.
      validate();
   }

   public IStatus getStatus() {
      return status;
   }

   private void updateUI() {
      // Replace mode enables the combo and disables the text fields; new-profile mode does the
      // opposite and marks the info as save-new.
      boolean enable = replaceButton.getSelection();
      comboViewer.getControl().setEnabled(enable);
      updateTextEnablement(!enable);
      info.setSaveNew(!enable);
      validate();
   }

   private void updateTextEnablement(boolean enable) {
      txtName.setEnabled(enable);
      txtDescr.setEnabled(enable);
      txtFolder.setEnabled(enable);
   }

   /**
    * <ul>
    * <li>fill the name, folder and description fields from the metadata info
    * <li>mark the info as a new profile
    * <li>take the profile type from the user's account type
    * <li>check the visibility button for open source profiles and disable it then
    * <li>disable the select profile combo
    * </ul>
    */
   private void initialize() {
      txtName.setText(info.getName());
      txtFolder.setText(info.getFolder());
      txtDescr.setText(info.getDescription());
      info.setSaveNew(true);
      // The type comes from the logged-in user's account, overriding whatever the info held
      // before.
      info.setType(oma.getMonsoon().getUser().getAccountType());

      visibility.setSelection(info.getType().isOpenSource());
      // For an open-source account the box is forced on and locked, so such a user cannot make the
      // profile private; other accounts may toggle it.
      visibility.setEnabled(!info.getType().isOpenSource());

      comboViewer.getControl().setEnabled(false);
   }

   private void validate() {
      String errorMsg = null;

      // Both branches test the same button, so exactly one source supplies the message on each
      // call.
      if (replaceButton.getSelection()) {
         errorMsg = createStatusMessageFromCombo();
      }

      if (!replaceButton.getSelection()) {
         errorMsg = createStatusMsgFromTextControls();
      }

      if (errorMsg != null) {
         status = new Status(IStatus.ERROR, "com.lorrotor.yim.ui.base", errorMsg);
      }
      else {
         status = Status.OK_STATUS;
      }
      // The receiver is notified on every call, including when the status returns to OK.
      statusReceiver.newStatus(status);
   }

   private String createStatusMessageFromCombo() {
      // In replace mode a selected profile is the only requirement.
      if (comboViewer.getSelection().isEmpty()) {
         return "Select a profile to update.";
      }
      return null;
   }

   private String createStatusMsgFromTextControls() {
      // Folder and description are checked only when the name passes, so at most one message comes
      // back, and it is the name error first.
      String errorMsg = new ScenarioNameValidator().isValid(txtName.getText());
      if (errorMsg == null) {
         // Trimming treats whitespace-only input such as "   " as empty.
         if (txtFolder.getText().trim().length() == 0) {
            errorMsg = "Enter a folder name. Shared profiles are structured in folders.";
         }

         else if (txtDescr.getText().trim().length() == 0) {
            errorMsg = "A description for your profile is needed.";
         }
      }
      return errorMsg;
   }

   private static Label createLabel(Composite parent, String text) {
      Label result = new Label(parent, SWT.NONE);
      result.setText(text);
      return result;
   }

   /**
    * Selects the whole text on focus only while the field still holds the value captured at
    * construction.
    */
   private static final class SelectAllOnFocus extends FocusAdapter {
      private String value;

      SelectAllOnFocus(String initialValue) {
         value = initialValue;
      }

      @Override
      public void focusGained(FocusEvent evt) {
         Object source = evt.getSource();
         if (source instanceof Text) {
            Text text = (Text) source;
            if (value.equals(text.getText()))
               text.selectAll();
         }
      }
   }

   public TemplateMetadataInfo getInfo() {
      return info;
   }

   public Control getCombo() {
      return comboViewer.getCombo();
   }

   public Control getNameTxt() {
      return txtName;
   }

   /**
    * Both radio buttons are set explicitly because programmatic selection does not deselect the
    * sibling, and updateUI is called because no event fires.
    */
   public void selectReplaceBtn() {
      replaceButton.setSelection(true);
      newProfile.setSelection(false);
      updateUI();
   }

   public void comboSelect(int index) {
      // The index is used directly on the input array, so an out-of-range value throws; the
      // selection change reaches comboListener, which updates the info and validates.
      comboViewer.setSelection(new StructuredSelection(((Object[]) comboViewer.getInput())[index]));
   }
}
