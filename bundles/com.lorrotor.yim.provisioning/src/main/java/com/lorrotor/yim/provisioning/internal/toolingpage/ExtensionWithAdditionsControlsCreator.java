/*
 * Builds the controls for an extension that has additions: icon, title and description, then one
 * check button per addition. Each addition button stores its CustomizeInfoExtensions as widget
 * data. A click hands the addition's required feature ids, and sometimes the extension page's ids,
 * to the IComponentModifier, with a ButtonSelectionInverter to undo the click. applyIds later sets
 * every button's checked state from the plan's feature ids. createControls must run before
 * applyIds, because it fills the button list that applyIds walks.
 */
package com.lorrotor.yim.provisioning.internal.toolingpage;

import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.yim.provisioning.internal.CustomizeInfoExtensions;
import com.lorrotor.yim.provisioning.internal.Extension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ExtensionWithAdditionsControlsCreator extends ImageFetcher implements IControlsCreator,
    IFeatureIdDriven {

  private final IComponentModifier modifier;
  private final Extension ext;
  private final CustomizeInfoExtensions[] additions;
  /**
   * Filled by createControls in addition order; until then applyIds and anotherBtnSelected see an
   * empty list and do nothing.
   */
  private List<Button> additionsBtns = new ArrayList<Button>();

  public ExtensionWithAdditionsControlsCreator(IComponentModifier modifier, Extension ext,
      CustomizeInfoExtensions[] additions) {
    this.modifier = modifier;
    this.ext = ext;
    this.additions = additions;
  }

  @Override
  public void createControls(final Composite parent) {
    // Icon column
    Label icon = new Label(parent, SWT.NULL);
    icon.setImage(fetchIcon(ext));
    // Title, spans 1 column
    Label name = new Label(parent, SWT.CHECK);
    name.setFont(JFaceResources.getHeaderFont());
    name.setText(ext.getName());
    // Description, spans 2 columns
    final Label desc = new Label(parent, SWT.WRAP);
    desc.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
    desc.setText(ext.getDescription());
    // One check button per addition
    for (final CustomizeInfoExtensions each : additions) {
      // Column 1, Grid 1
      // Empty Column 1 serves as margin.
      addEmpty(parent);
      // Column 2
      final Button button = new Button(parent, SWT.CHECK);
      // getAdditionForBtn casts this data back, so it must stay the addition the button
      // represents.
      button.setData(each);
      button.setFont(JFaceResources.getBannerFont());
      button.setImage(fetchIcon(each));
      button.setText(each.getName());
      button.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          selectionChanged(button);
        }
      });
      additionsBtns.add(button);
    }
    // Two-column grid: the icon and the name share the first row, and the description spans both
    // columns. Each addition row has an empty margin label followed by its button.
    parent.setLayout(new GridLayout(2, false));
  }

  /**
   * Selects/deselects each button depending on requirements.<br>
   * <li>Selects if all requirements are fulfilled.
   * 
   * @param allFeatureIds that determine the decision
   */
  @Override
  public void applyIds(String[] allFeatureIds) {
    for (Button each : additionsBtns) {
      setEnablement(each, allFeatureIds);
    }
  }

  private void setEnablement(Button btn, String[] allFeatureIds) {
    // A button ends up checked only when every id of the addition and of the extension's page
    // appears in allFeatureIds. For example, the addition needs [a] and the page needs [p]. With
    // allFeatureIds [a, p, x] the list empties and the button is checked; with [a] alone, [p]
    // remains and it is unchecked.
    List<String> featuresForBtn = new ArrayList<String>(Arrays.asList(getAdditionForBtn(btn)
        .getRequiredFeatureIds()));
    featuresForBtn.addAll(Arrays.asList(ext.getCustomizerPage().getRequiredFeatureIds()));
    featuresForBtn.removeAll(Arrays.asList(allFeatureIds));
    btn.setSelection(featuresForBtn.isEmpty());
  }

  private CustomizeInfoExtensions getAdditionForBtn(Button btn) {
    return (CustomizeInfoExtensions) btn.getData();
  }

  private String[] concat(String[] arr1, String[] arr2) {
    String[] result = new String[arr1.length + arr2.length];
    System.arraycopy(arr1, 0, result, 0, arr1.length);
    System.arraycopy(arr2, 0, result, arr1.length, arr2.length);
    return result;
  }

  private void addEmpty(Composite myParent) {
    new Label(myParent, SWT.NULL);// Icon column
  }

  /**
   * True only when this click unchecked the button and some other addition button is still
   * checked. On an add it is always false.
   */
  private boolean otherFeaturesRemainOnRemoval(Button button) {
    boolean removal = !button.getSelection();
    if (removal) {
      return anotherBtnSelected(button);
    }
    return false;
  }

  private boolean anotherBtnSelected(Button button) {
    for (Button each : additionsBtns) {
      if (each != button && each.getSelection()) {
        return true;
      }
    }
    return false;
  }

  public void selectionChanged(final Button button) {
    String[] parentsRequiredFeatures = ext.getCustomizerPage().getRequiredFeatureIds();
    // When another addition stays checked, the page's own ids are left out so removing this
    // addition does not also remove what the others still need. For example, with A and B checked,
    // unchecking A sends only A's ids. Unchecking the last one sends A's ids plus the page's ids,
    // and an add always includes the page's ids.
    if (otherFeaturesRemainOnRemoval(button)) {
      parentsRequiredFeatures = new String[0];
    }
    String[] requiredFeature = getAdditionForBtn(button).getRequiredFeatureIds();
    // The addition's ids come first, then the page's ids (or none).
    String[] modification = concat(requiredFeature, parentsRequiredFeatures);
    System.out.println(Arrays.toString(modification) + ", add " + button.getSelection());
    // The button's current selection is the install flag: checked means add, unchecked means
    // remove.
    modifier.modify(modification, getAdditionForBtn(button).getName(), button.getShell(),
        button.getSelection(), new ButtonSelectionInverter(button));
  }

  public Button[] getButtons() {
    // Returns a new array of the buttons created so far, so it is empty before createControls.
    return this.additionsBtns.toArray(new Button[this.additionsBtns.size()]);
  }
}
