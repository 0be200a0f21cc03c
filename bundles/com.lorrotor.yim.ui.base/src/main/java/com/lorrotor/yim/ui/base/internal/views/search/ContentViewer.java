/*
 * Shows the details of a selected item in an SWT composite: an icon, a bold name, a popularity
 * image, a "Description" group, read-only rows for version, provider and environment, and a pool
 * of action links. createContents builds every widget once, inside a FormLayout. Each setInput
 * overload first calls clear, which blanks the fields, hides the action pool and moves the
 * description group's left edge. It then fills only the fields that suit its input type and calls
 * layout so the new attachment takes effect. For installable inputs, object contributions from
 * UIPlugin appear as pool items, and running one hands the input to the contribution's action
 * delegate as a selection.
 */
package com.lorrotor.yim.ui.base.internal.views.search;

import com.lorrotor.client.common.model.ManagedProfiles;
import com.lorrotor.client.common.model.MyProfiles;
import com.lorrotor.client.common.model.PublicProfiles;
import com.lorrotor.client.common.model.TeamProfiles;
import com.lorrotor.model.IMonsoonComponent;
import com.lorrotor.model.ILorrotorInstallable;
import com.lorrotor.yim.ui.base.CompositePool;
import com.lorrotor.yim.ui.base.IPoolItemInput;
import com.lorrotor.yim.ui.base.PoolItem;
import com.lorrotor.yim.ui.base.UIImages;
import com.lorrotor.yim.ui.base.UIPlugin;
import com.lorrotor.yim.ui.base.internal.ObjectContribution;
import com.lorrotor.yim.ui.base.internal.views.scenario.IGroup;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ContentViewer extends Composite {
  private final static String EMPTY_STRING = "";
  /**
   * Pixel gap used as the offset in almost every FormAttachment below; some rows use twice this
   * value.
   */
  private final static int SPACING = 3;

  /**
   * The constructor calls createUI from inside the superclass constructor. A subclass's field
   * initializers therefore have not run yet when createUI executes, so createUI must not depend on
   * them.
   */
  protected abstract class CompositeWithInput extends Composite {
    public CompositeWithInput(Composite parent, int style) {
      super(parent, style);
      createUI();
    }

    protected abstract void createUI();

    protected abstract void setInput(Object input);
  }

  private final ILabelProvider lp;

  private Text description;
  private Text name;
  private Text version;
  private Text installedVersion;
  private Text provider;
  private Text environment;

  /**
   * boldFont is created lazily by getBoldFont, together with the descriptor that made it, and
   * dispose destroys the font through that descriptor.
   */
  private Font boldFont;
  private FontDescriptor boldFontDescriptor;

  private Label imgLabel;
  private Label ratingLabel;
  private CompositePool<PoolItem> actionsPool;
  /**
   * Filled from getAdditionalUIElement during construction; it stays null unless a subclass
   * overrides that hook.
   */
  private CompositeWithInput additionalUIElement;

  public ContentViewer(Composite parent) {
    super(parent, SWT.NONE);
    setBackground(parent.getBackground());
    createContents();
    // Assigned after createContents(), so nothing built there may use lp. Only setNameAndIcon(),
    // which runs from setInput(), and dispose() read it.
    lp = new WorkbenchLabelProvider();
  }

  @Override
  public void dispose() {
    // Both fields are set together in getBoldFont. Destroying through the creating descriptor
    // releases the font this viewer owns, and leaves the widget's original font alone.
    if (boldFontDescriptor != null && boldFont != null)
      boldFontDescriptor.destroyFont(boldFont);
    lp.dispose();
    super.dispose();
  }

  private String getInstalledVersion(ILorrotorInstallable item) {
    return "(not installed)";
  }

  /**
   * Only installables get the detail rows. clear(true) keeps the description in the right half so
   * the left column stays visible. The tooltips on both the name and the icon show the id. The
   * popularity image appears only when the input is also an IMonsoonComponent.
   */
  void setInput(ILorrotorInstallable input) {
    clear(true);
    setNameAndIcon(input);
    name.setToolTipText(input.getId());
    imgLabel.setToolTipText(input.getId());
    version.setText(input.getVersion().toString());
    installedVersion.setText(getInstalledVersion(input));
    ratingLabel.setImage(getPopularityImage(input));
    environment.setText("<any>");
    // ILorrotorInstallable.class is the key used to look up contributions, so only contributions
    // registered for that type appear.
    displayObjectContributions(input, ILorrotorInstallable.class);
    layout();
  }

  /**
   * For groups and profile categories, clear(false) stretches the description across the full
   * width. Only the name, the icon and the description are filled, and the detail rows stay blank
   * underneath it.
   */
  public void setInput(IGroup input) {
    clear(false);
    setNameAndIcon(input);
    description.setText(input.getDescription());
    layout();
  }

  public void setInput(PublicProfiles input) {
    clear(false);
    setNameAndIcon(input);
    description.setText("Browse Lorrotor profiles, created by other users.");
    layout();
  }

  public void setInput(MyProfiles input) {
    clear(false);
    setNameAndIcon(input);
    description
        .setText("Create, view or delete Lorrotor Profiles.\nTo use this functionality, you will have to log in.");
    layout();
  }

  void setInput(TeamProfiles input) {
    clear(false);
    setNameAndIcon(input);
    description.setText("Team Profiles are profiles created by other members of your team.");
    layout();
  }

  public void setInput(ManagedProfiles input) {
    clear(false);
    setNameAndIcon(input);
    description
        .setText("Managed Profiles is a collection of predefined component sets covering common developer needs.\nPrepared and maintained by the Lorrotor Team.");
    layout();
  }

  /**
   * lp is assigned only at the end of the constructor, so this may run only after construction has
   * finished, which every setInput call satisfies.
   */
  private void setNameAndIcon(Object input) {
    imgLabel.setImage(lp.getImage(input));
    name.setText(lp.getText(input));
  }

  /**
   * Hook that runs while the constructor builds the contents, before any subclass fields are
   * initialized. Returning null lets the description group fill down to the bottom. A non-null
   * result receives FormData, so it must be a direct child of this viewer.
   */
  protected CompositeWithInput getAdditionalUIElement() {
    return null;
  }

  /**
   * Takes one pool item for each contribution and gives it an input whose text is the contribution
   * label wrapped in an anchor tag. Items come from actionsPool.getPoolItem, so the pool must have
   * been cleared by the caller beforehand, as setInput does through clear.
   */
  private void displayObjectContributions(final Object input, Class<?> clazz) {
    ObjectContribution[] contribs = UIPlugin.getObjectContributions(clazz, true);
    for (final ObjectContribution contrib : contribs) {
      PoolItem item = actionsPool.getPoolItem();
      item.setInput(new IPoolItemInput() {
        public String getToolTip() {
          return null; // TODO implement
        }

        public String getText() {
          return new StringBuilder().append("<a>").append(contrib.getLabel()).append("</a>")
              .toString();
        }

        // A fresh placeholder Action is created on every run. selectionChanged is called before
        // run so that the delegate sees a selection holding just this input when it executes. The
        // input is captured as a final parameter, so each link keeps the object that was shown
        // when the link was built.
        public Runnable getRunnable() {
          return new Runnable() {
            public void run() {
              IAction action = new Action() {
                // No implementation.
              };
              ISelection selection = new StructuredSelection(input);
              contrib.getActionDelegate().selectionChanged(action, selection);
              contrib.getActionDelegate().run(action);
            }
          };
        }

        public Image getImage() {
          return null;
        }
      });
    }

    // With zero contributions the pool stays hidden, as clear left it.
    if (contribs.length > 0) {
      actionsPool.setVisible(true);
      actionsPool.layout();
    }
  }

  /**
   * Changes the description group's existing FormData in place, and the change applies at the next
   * layout call. With showDetails true, the left edge sits at 50% plus SPACING; on a
   * 400-pixel-wide viewer that is 200 + 3 = 203. With showDetails false it sits at 0% + 3 = 3,
   * covering the detail rows.
   */
  private void clear(boolean showDetails) {
    description.setText(EMPTY_STRING);
    name.setText(EMPTY_STRING);
    installedVersion.setText(EMPTY_STRING);
    version.setText(EMPTY_STRING);
    provider.setText(EMPTY_STRING);
    environment.setText(EMPTY_STRING);
    ratingLabel.setImage(null);
    imgLabel.setImage(null);
    actionsPool.clear();
    actionsPool.setVisible(false);
    // description's parent is the "Description" group created in createContents, whose layout data
    // is a FormData.
    FormData descriptionData = (FormData) description.getParent().getLayoutData();
    final int start = showDetails ? 50 : 0;
    descriptionData.left = new FormAttachment(start, SPACING);
  }

  private void createContents() {
    // Creation order matters because FormAttachments name other controls. The name attaches to the
    // icon and the rating, each detail row attaches below the previous one, and the value fields
    // attach to the description group's left edge.
    setLayout(new FormLayout());

    // Icon
    imgLabel = new Label(this, SWT.NONE);
    imgLabel.setBackground(getBackground());
    FormData imgData = new FormData(16, 16);
    imgData.top = new FormAttachment(0, SPACING);
    imgData.left = new FormAttachment(0, SPACING);
    imgLabel.setLayoutData(imgData);

    // Popularity Rating
    ratingLabel = new Label(this, SWT.NONE);
    ratingLabel.setBackground(getBackground());
    // A fixed 40x16 slot, pinned 6 pixels from the top-right corner.
    FormData ratingData = new FormData(40, 16);
    ratingData.top = new FormAttachment(0, 2 * SPACING);
    ratingData.right = new FormAttachment(100, -2 * SPACING);
    ratingLabel.setLayoutData(ratingData);

    // Name
    name = createText(new FormAttachment(imgLabel, SPACING),
        new FormAttachment(ratingLabel, -SPACING), new FormAttachment(0, SPACING), null);
    name.setFont(getBoldFont(name.getFont()));

    // Description
    Group descriptionGroup = new Group(this, SWT.NONE);
    descriptionGroup.setLayout(new FillLayout());
    descriptionGroup.setText("Description");
    FormData descriptionData = new FormData();
    // Until the first clear runs, this 50% edge with no offset is the one in force.
    descriptionData.left = new FormAttachment(50, 0); // TODO: This should be SPACING
    descriptionData.right = new FormAttachment(100, -SPACING);
    descriptionData.top = new FormAttachment(name, SPACING);
    descriptionData.bottom = new FormAttachment(100, -SPACING);
    descriptionGroup.setLayoutData(descriptionData);
    descriptionGroup.setBackground(getBackground());
    // The text is read-only, with wrapping and both scroll bars, and the group's FillLayout makes
    // it fill the group.
    description = new Text(descriptionGroup, SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
    description.setBackground(getBackground());

    // Additional UI Element
    additionalUIElement = getAdditionalUIElement();
    if (additionalUIElement != null) {
      // When an extra element exists, the description stops at half height and the element takes
      // the lower right half below it.
      descriptionData.bottom = new FormAttachment(50, -SPACING);

      FormData additionalUIElementData = new FormData();
      additionalUIElementData.left = new FormAttachment(50, SPACING);
      additionalUIElementData.right = new FormAttachment(100, -SPACING);
      additionalUIElementData.top = new FormAttachment(descriptionGroup, SPACING);
      additionalUIElementData.bottom = new FormAttachment(100, -SPACING);
      additionalUIElement.setLayoutData(additionalUIElementData);
    }

    // Installed Version
    Text installedVersionLabel = createLabel(new FormAttachment(0, SPACING), null,
        new FormAttachment(name, SPACING), null, "Installed Version:");
    installedVersion = createText(new FormAttachment(installedVersionLabel, SPACING),
        new FormAttachment(descriptionGroup, -SPACING), new FormAttachment(name, SPACING), null);

    // Available Version
    Text versionLabel = createLabel(new FormAttachment(0, SPACING), null,
        new FormAttachment(installedVersionLabel, SPACING), null, "Available Version:");
    version = createText(new FormAttachment(versionLabel, SPACING),
        new FormAttachment(descriptionGroup, -SPACING), new FormAttachment(installedVersionLabel,
            SPACING), null);

    // Provider
    Text providerLabel = createLabel(new FormAttachment(0, SPACING), null, new FormAttachment(
        version, SPACING), null, "Provider:");
    provider = createText(new FormAttachment(providerLabel, SPACING),
        new FormAttachment(descriptionGroup, -SPACING), new FormAttachment(version, SPACING),
        null);

    // Environment
    Text environmentLabel = createLabel(new FormAttachment(0, SPACING), null,
        new FormAttachment(provider, SPACING), null, "Environment:");
    environment = createText(new FormAttachment(environmentLabel, SPACING),
        new FormAttachment(descriptionGroup, -SPACING), new FormAttachment(provider, SPACING),
        null);

    // Dynamic actions pool
    actionsPool = new CompositePool<PoolItem>(this, false) {
      @Override
      protected PoolItem createPoolEntry() {
        return new PoolItem(actionsPool);
      }
    };
    FormData actionsData = new FormData();
    actionsData.left = new FormAttachment(0, SPACING);
    // The pool takes the left quarter below the environment row and stays hidden until
    // contributions arrive.
    actionsData.right = new FormAttachment(25, -SPACING);
    actionsData.top = new FormAttachment(environment, SPACING);
    actionsData.bottom = new FormAttachment(100, -SPACING);
    actionsPool.setLayoutData(actionsData);
    actionsPool.setVisible(false);
  }

  /**
   * A null attachment leaves that side unconstrained. Every caller passes a null bottom, so the
   * height comes from the text's own preferred size.
   */
  private Text createText(FormAttachment left, FormAttachment right, FormAttachment top,
      FormAttachment bottom) {
    Text result = new Text(this, SWT.FLAT);
    FormData layoutData = new FormData();
    layoutData.left = left;
    layoutData.right = right;
    layoutData.top = top;
    layoutData.bottom = bottom;
    result.setLayoutData(layoutData);
    result.setEditable(false);
    result.setBackground(getBackground());
    return result;
  }

  /**
   * Uses a disabled Text as the label, which shows it greyed out and keeps it out of focus.
   */
  private Text createLabel(FormAttachment left, FormAttachment right, FormAttachment top,
      FormAttachment bottom, String text) {
    Text result = new Text(this, SWT.NONE);
    result.setBackground(getBackground());
    FormData layoutData = new FormData();
    layoutData.left = left;
    layoutData.right = right;
    layoutData.top = top;
    layoutData.bottom = bottom;
    result.setLayoutData(layoutData);
    result.setText(text);
    result.setEnabled(false);
    result.setBackground(getBackground());
    return result;
  }

  /**
   * Only the first call reads its argument. Later calls return the cached bold font whatever font
   * they are given.
   */
  private Font getBoldFont(Font font) {
    if (boldFont == null) {
      FontDescriptor fd = FontDescriptor.createFrom(font.getFontData());
      boldFontDescriptor = fd.setStyle(SWT.BOLD);
      boldFont = boldFontDescriptor.createFont(getDisplay());
    }
    return boldFont;
  }

  /**
   * The image key is "popularity" followed by the value, so a popularity of 3 gives "popularity3".
   * A negative value or a non-component gives null, and setImage(null) then clears the rating.
   */
  private Image getPopularityImage(Object data) {
    Image result = null;
    if (data instanceof IMonsoonComponent) {
      IMonsoonComponent component = (IMonsoonComponent) data;

      long popularity = component.getPopularity();
      if (popularity >= 0)
        result = UIImages.getImage("popularity" + popularity);
    }
    return result;
  }
}
