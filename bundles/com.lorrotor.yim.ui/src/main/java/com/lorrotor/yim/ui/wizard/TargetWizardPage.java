/*
 * Shows a TargetSettingField for the install path and keeps the shared InstallWizardInfo and the
 * page status in step with it. Each text change stores the new path in the info and then
 * revalidates. Because validate checks only the path held in the info, the path must be stored
 * first.
 */
package com.lorrotor.yim.ui.wizard;

import com.lorrotor.yim.core.operation.Validator;
import com.lorrotor.yim.core.util.DefaultStatus;
import com.lorrotor.yim.ui.UITexts;
import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page to specify the target site
 */

public class TargetWizardPage extends LorrotorWizardPage {

  private final InstallWizardInfo info;
  private IStatus targetSiteStatus;

  public TargetWizardPage(final InstallWizardInfo info) throws ClassNotFoundException {
    super(TargetWizardPage.class.getName());
    this.info = info;
    this.setTitle(UITexts.targetWizardPage_title);
    this.setDescription(UITexts.targetWizardPage_description);
    this.targetSiteStatus = new DefaultStatus();
  }

  @Override
  public void createControl(final Composite parent) {
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setBackground(YIMUI.getBgColor());
    composite.setLayout(new GridLayout(1, false));

    final TargetSettingField tsf = new TargetSettingField(composite, createTargetSiteModifyListener());
    tsf.setDescription(UITexts.targetWizardPage_fieldDescription);
    // Filling the field from the info can fire the modify listener. The explicit validation below
    // sets the status and the page completion either way, before the control is registered.
    tsf.setPath(this.info.getInstallPath());

    updateStatus(validate());
    setControl(composite);
  }

  @Override
  protected IStatus validate() {
    final String tsPath = this.info.getInstallPath();
    // The result is also kept in targetSiteStatus. An ERROR severity marks the page incomplete
    // through updateStatus.
    this.targetSiteStatus = Validator.validateForAdd(tsPath);

    return this.targetSiteStatus;
  }

  private ModifyListener createTargetSiteModifyListener() {
    return new ModifyListener() {
      public void modifyText(final ModifyEvent evt) {
        final String targetSitePath = ((Text) evt.widget).getText();
        info.setInstallPath(targetSitePath);
        updateStatus(validate());
      }
    };
  }
}
