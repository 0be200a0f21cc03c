/*
 * Builds a workbench preference page of three stacked groups: a read-only server URL with a
 * connection check and a link to the network proxy page, an authentication group holding an info
 * text and a login composite, and a user-interface group with a notification checkbox and a button
 * that removes perspectives. The checkbox is the only value the page persists: createContents
 * builds it and then calls initFromPrefs, performDefaults resets it, and performOk writes it to
 * UIPlugin's preference store under "AUTO_OPEN_NOTIFY". The connection check and the perspective
 * removal act at once when clicked, apart from OK or Cancel.
 */
package com.lorrotor.yim.ui.rcp.internal.preferences;

import com.lorrotor.model.PlaceID;
import com.lorrotor.model.persistence.IMonsoon;
import com.lorrotor.yim.core.IPreferenceNames;
import com.lorrotor.yim.core.YimPlugin;
import com.lorrotor.yim.core.model.SliceUtil;
import com.lorrotor.yim.core.services.IOperationManager;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.UITexts;
import com.lorrotor.yim.ui.base.internal.views.scenario.LoginComposite;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public final class LorrotorPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, IPreferenceNames {

  /**
   * Created in createUIBlock and null until createContents has run, so initFromPrefs, performOk
   * and performDefaults all depend on the page contents existing.
   */
  private Button btnAutoOpenNotify;

  @Override
  protected Control createContents(Composite parent) {
    // main composite
    Composite result = new Composite(parent, SWT.NONE);
    // A zero horizontal margin lets the groups below reach the page's left and right edges.
    GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.marginWidth = 0;
    result.setLayout(gridLayout);
    // Lorrotor logo
    Label imageLabel = new Label(result, SWT.NONE);
    Image managedImage = UIImages.getImage("PREF_LOGO");
    imageLabel.setImage(managedImage);
    // Right-aligned, taking spare horizontal space but no extra height.
    imageLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));
    // add composites
    Composite serverBlock = createServerBlock(result);
    serverBlock.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // The preferred width of 400 pixels keeps the key block from taking its size from the full
    // one-line length of the wrapping info text inside it.
    Composite keyBlock = createKeyBlock(result);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.widthHint = 400;
    keyBlock.setLayoutData(gridData);
    Composite uiBlock = createUIBlock(result);
    uiBlock.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // init from preferences
    initFromPrefs();

    return result;
  }

  /**
   * Remove perspectives whose label starts with &lt; and ends with &gt;, both from
   * the registry and from the active page.
   */
  private void clearDefuctPerspectives() {
    // The registry is scanned first and matching descriptors are deleted in a second loop. Labels
    // such as "<Old>" or "<>" match, while "<Old" and "Java" do not.
    IPerspectiveRegistry perspectiveRegistry = PlatformUI.getWorkbench().getPerspectiveRegistry();
    IPerspectiveDescriptor[] perspectives = perspectiveRegistry.getPerspectives();
    Collection<IPerspectiveDescriptor> toRemove = new ArrayList<IPerspectiveDescriptor>();
    for(IPerspectiveDescriptor descriptor : perspectives) {
      // defunct perspectives have a label starting with < and ending with >
      if(descriptor.getLabel().startsWith("<") && descriptor.getLabel().endsWith(">")) {
        toRemove.add(descriptor);
      }
    }
    for(IPerspectiveDescriptor descriptor : toRemove) {
      perspectiveRegistry.deletePerspective(descriptor);
    }
    // close defunct perspectives that are currently open
    IPerspectiveDescriptor[] openPerspectives = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
        .getOpenPerspectives();
    if(openPerspectives != null) {
      for(IPerspectiveDescriptor openPerspective : openPerspectives) {
        // defunct perspectives have a label starting with < and ending with >
        if(openPerspective.getLabel().startsWith("<") && openPerspective.getLabel().endsWith(">")) {
          // Uses the same label rule on the active page's open perspectives; saveParts true saves
          // dirty editors, and closePage true closes the page when this is its last perspective.
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
              .closePerspective(openPerspective, true, true);
        }
      }
    }

  }

  @Override
  public boolean performOk() {
    // Only the checkbox is stored; returning true means the dialog always accepts OK.
    IPreferenceStore preferenceStore = UIPlugin.getDefault().getPreferenceStore();
    preferenceStore.setValue("AUTO_OPEN_NOTIFY", btnAutoOpenNotify.getSelection());
    return true;
  }

  @Override
  protected void performDefaults() {
    IPreferenceStore preferenceStore = UIPlugin.getDefault().getPreferenceStore();
    // Only the checkbox changes to the store's default here; nothing is written until performOk
    // runs.
    btnAutoOpenNotify.setSelection(preferenceStore.getDefaultBoolean("AUTO_OPEN_NOTIFY"));
    super.performDefaults();
  }

  /**
   * Each method fetches UIPlugin's store itself, so nothing is set up here.
   */
  public void init(IWorkbench workbench) {
    // nothing to do here
  }

  /**
   * @param parent
   * @return the block with the server URL and connection check
   */
  private Composite createServerBlock(Composite parent) {
    Group result = new Group(parent, SWT.NONE);
    // Two columns: the URL row puts its label and text side by side, while the message, check row
    // and link each span both.
    result.setLayout(new GridLayout(2, false));
    result.setText("Lorrotor Server");

    Label message = new Label(result, SWT.WRAP);
    message.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
    message.setText("This value is read-only.");
    createLabel(result, "Server URL");
    final Text yogaURLText = createText(result, false);
    yogaURLText.setEditable(false);
    // Read once when the page is built; the field is not editable, so performOk has nothing of it
    // to save.
    yogaURLText.setText(YimPlugin.getOperationManager().getMonsoon().getMonsoonURI().toString());

    // Control Panel for URL
    Composite validateComp = new Composite(result, SWT.NONE);
    // Three columns: a 16x16 status icon, the result text filling the middle, and the button.
    GridLayout validateLayout = new GridLayout(3, false);
    validateLayout.marginHeight = 0;
    validateLayout.marginWidth = 0;
    validateComp.setLayout(validateLayout);
    validateComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
    final Label resultImage = new Label(validateComp, SWT.NONE);
    resultImage.setLayoutData(new GridData(16, 16));
    final Label validateResult = new Label(validateComp, SWT.NONE);
    validateResult.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    Button validateButton = new Button(validateComp, SWT.PUSH);
    validateButton.setText("Check connection");
    validateButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        boolean monsoonOK = false;
        boolean distOK = false;
        IOperationManager oma = YimPlugin.getOperationManager();
        IMonsoon monsoon = oma.getMonsoon();
        PlaceID placeId = oma.getPlace();
        // Both checks run one after the other on the UI thread, so the dialog waits for them; the
        // content check passes when the current place has at least one slice.
        monsoonOK = monsoon.ping();

        String key;
        Color color;
        // check storage
        distOK = !SliceUtil.getPlace(placeId, monsoon).getSlices().isEmpty();
        // let the user know if all is OK
        if(monsoonOK && distOK) {
          // Black text with the info icon appears only when both checks pass. For example, a
          // successful ping with no slices gives red text, the error icon and "Lorrotor Monsoon
          // Server: OK, Content: failed".
          color = getShell().getDisplay().getSystemColor(SWT.COLOR_BLACK);
          key = ISharedImages.IMG_OBJS_INFO_TSK;
        }
        else {
          color = getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
          key = ISharedImages.IMG_OBJS_ERROR_TSK;
        }
        validateResult.setForeground(color);
        validateResult.setText(createValidationResult(monsoonOK, distOK));
        // show status image
        ISharedImages si = PlatformUI.getWorkbench().getSharedImages();
        resultImage.setImage(si.getImage(key));
      }

      /**
       * @param yogaOK
       * @param distOK
       * @return the message
       */
      private String createValidationResult(boolean yogaOK, boolean distOK) {
        // Always names both checks, each as "OK" or "failed", separated by a comma.
        StringBuilder msg = new StringBuilder();
        msg.append("Lorrotor Monsoon Server").append(": ").append(yogaOK ? "OK" : "failed");
        msg.append(", ");
        msg.append("Content: ").append(distOK ? "OK" : "failed");
        return msg.toString();
      }
    });

    Link proxyLink = createProxyLink(result);
    // Spans both columns of the server group at its natural size.
    proxyLink.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1));

    return result;
  }

  /**
   * @param parent
   */
  private void createInfoBlock(Composite parent) {
    // info text
    Label result = new Label(parent, SWT.WRAP);
    // A wrapping label that fills the group width, laid out at the width given to the key block.
    result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    result.setText(UITexts.lorrotorSubscriptionPP_info);
  }

  /**
   * @param parent
   * @return the block with the key management
   */
  private Composite createKeyBlock(Composite parent) {
    Group result = new Group(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout(1, false);
    result.setLayout(gridLayout);
    result.setText("Authentication");
    createInfoBlock(result);
    // Lorrotor login
    LoginComposite loginComposite = new LoginComposite(result);
    loginComposite.createUI(false);
    // The login composite fills the authentication group below the info text.
    loginComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    return result;
  }

  /**
   * @param parent
   * @return the block with the user interface options
   */
  private Composite createUIBlock(Composite parent) {
    Group result = new Group(parent, SWT.NONE);
    result.setLayout(new GridLayout(1, false));
    result.setText("User Interface");

    // Its state is persisted only by performOk and loaded by initFromPrefs.
    btnAutoOpenNotify = new Button(result, SWT.CHECK);
    btnAutoOpenNotify.setText("Display Lorrotor Notifications");

    Button btnRemoveDefunctPerspectives = new Button(result, SWT.PUSH);
    btnRemoveDefunctPerspectives.setText("Remove defunct perspectives");
    // Perspectives are removed as soon as this is clicked; cancelling the dialog does not restore
    // them.
    btnRemoveDefunctPerspectives.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        clearDefuctPerspectives();
      }

    });

    return result;
  }

  /**
   * @param parent
   * @param pwdStyle
   * @return the text with given parameters
   */
  private Text createText(Composite parent, boolean pwdStyle) {
    // Each call on this page passes false, so every text here is a plain bordered field.
    int style = SWT.BORDER;
    if(pwdStyle) {
      style |= SWT.PASSWORD;
    }
    Text result = new Text(parent, style);
    result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    return result;
  }

  /**
   * @param parent
   * @param text
   * @return the label
   */
  private Label createLabel(Composite parent, String text) {
    Label result = new Label(parent, SWT.NONE);
    result.setText(text);
    return result;
  }

  /**
   * @param parent
   * @return link to the proxy preferences
   */
  private Link createProxyLink(Composite parent) {
    Link result = new Link(parent, SWT.NONE);
    result.setText(UITexts.generalPreferencePage_editProxySettings);
    result.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // Switches the same preferences dialog to the network page; if the page has no container,
        // the click does nothing.
        IWorkbenchPreferenceContainer wpc = (IWorkbenchPreferenceContainer) getContainer();
        if(wpc != null) {
          wpc.openPage("org.eclipse.ui.net.NetPreferences", null); //$NON-NLS-1$
        }
      }

    });
    return result;
  }

  /**
   * Initialize from preferences
   */
  private void initFromPrefs() {
    IPreferenceStore preferenceStore = UIPlugin.getDefault().getPreferenceStore();
    // Loads the stored value, which is the store's default when nothing has been saved yet.
    btnAutoOpenNotify.setSelection(preferenceStore.getBoolean("AUTO_OPEN_NOTIFY"));
  }

}
