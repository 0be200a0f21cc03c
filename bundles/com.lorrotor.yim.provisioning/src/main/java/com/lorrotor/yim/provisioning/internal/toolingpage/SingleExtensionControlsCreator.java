/*
 * Creates one header-font check button and a wrapped description for an extension with no
 * additions. A click sends the extension page's required feature ids, the extension's name and the
 * button's selection to the IComponentModifier, with a ButtonSelectionInverter to undo the click.
 * applyIds checks the button only when every required id appears in the given list. The button
 * field stays null until createControls runs, and selectionChanged, getButton and applyIds rely on
 * that order.
 */
package com.lorrotor.yim.provisioning.internal.toolingpage;

import com.lorrotor.client.common.ui.IControlsCreator;
import com.lorrotor.yim.provisioning.internal.Extension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SingleExtensionControlsCreator implements IControlsCreator, IFeatureIdDriven {

  private final IComponentModifier modifier;
  private final Extension ext;
  private Button button;

  public SingleExtensionControlsCreator(IComponentModifier modifier, Extension ext) {
    this.modifier = modifier;
    this.ext = ext;
  }

  @Override
  public void createControls(Composite parent) {
    // One column: the button sits on its own row with the description below it.
    parent.setLayout(new GridLayout(1, false));
    button = new Button(parent, SWT.CHECK);
    button.setFont(JFaceResources.getHeaderFont());
    button.setImage(ImageFetcher.fetchIcon(ext));
    button.setText(ext.getName());
    Label desc = new Label(parent, SWT.WRAP);
    desc.setText(ext.getDescription());
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        selectionChanged();
      }
    });
  }

  public void selectionChanged() {
    String[] requiredFeatureIds = ext.getCustomizerPage()
        .getRequiredFeatureIds();
    // The current selection is the install flag: checked adds the ids, unchecked removes them.
    modifier.modify(requiredFeatureIds, ext.getName(), button.getShell(), button.getSelection(),
        new ButtonSelectionInverter(button));
  }

  public Button getButton() {
    return button;
  }

  @Override
  public void applyIds(String[] allFeatureIds) {
    List<String> required = new ArrayList<String>(Arrays.asList(ext.getCustomizerPage()
        .getRequiredFeatureIds()));
    // removeAll drops every listed id. For example, with required [a, b] and allFeatureIds [a],
    // [b] remains, so the button is unchecked.
    required.removeAll(Arrays.asList(allFeatureIds));
    button.setSelection(required.isEmpty());
  }
}
